/*
 * Queues permissions and asks for them one at a time, each under its insertion index as request
 * code; every answer triggers the next request until the queue is done.
 */
package com.fendenex.triflexvision;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;

/*
   Fragt gesammelte Permissions nacheinander an; der Request-Code ist dabei
   der Index der jeweiligen Permission.
 */
public class PermissionHandler {
    Activity activity;
    HashMap<Integer,String> askedPermissions;

    public PermissionHandler(Activity activity){

        this.activity = activity;
        askedPermissions = new HashMap<>();
    }

    public void addRequest(String request){
        askedPermissions.put(askedPermissions.size(),request);
    }

    public void requestPermissions(){
        ActivityCompat.requestPermissions(activity,
                new String[]{askedPermissions.get(0)},
                0);
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // With two queued permissions, code 0 asks for index 1 and returns false; code 1 gives 2 <
        // 2, false, so it returns true. The next request goes out whatever was granted.
        if(requestCode+1<askedPermissions.size()) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{askedPermissions.get(requestCode + 1)},
                    requestCode + 1);
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Uses code 0, so its answer restarts the chain from index 1.
     */
    public void requestPermission(String permission){
        ActivityCompat.requestPermissions(activity,
                new String[]{permission},
                0);
    }
}
