/*
 * Models a principal whose checked flag stays in step with its school classes through
 * java.util.Observable. changeChecked flips the principal's own flag and notifies observers with 1
 * or 0. update runs when a class reports a change and recomputes the flag as "every class is
 * checked". It then posts a Message whose what is 1 or 0 to the stored Handler, which must be set
 * before any update arrives.
 */
package com.quatetix.grow.android.myentity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quatetix.grow.android.db.entity.Principal;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PrincipalObj
        extends Observable implements Observer{
    private Principal principal;
    private boolean isChecked=false;
    private List<SchoolClassObj> scObjList = new ArrayList<SchoolClassObj>();
    private Handler hander;

    public Handler getHander() {
        return hander;
    }

    public void setHander(Handler hander) {
        this.hander = hander;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public void setPrincipal(Principal principal) {
        this.principal = principal;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<SchoolClassObj> getScObjList() {
        return scObjList;
    }

    public void setScObjList(List<SchoolClassObj> scObjList) {
        this.scObjList = scObjList;
    }

    /**
     * setChanged is needed before notifyObservers, or Observable skips the notification. The
     * Integer 1 or 0 is what SchoolClassObj.update reads to set its own flag.
     */
    public void changeChecked(){
        this.isChecked=!isChecked;
        setChanged();
        if(isChecked){
            notifyObservers(1);
        }else{
            notifyObservers(0);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        Log.i("PrObj", "scObjListsize=="+scObjList.size()
                +" isChecked=="+isChecked);
        boolean flag=true;
        Message msg=new Message();
        // A Boolean comes from SchoolClassObj.changeChecked. Both branches end with isChecked
        // equal to "all classes checked", and an empty class list counts as all checked, giving
        // what 1.
        if(data instanceof Boolean){

            for(SchoolClassObj scObj : scObjList){
                if(!scObj.isChecked()){
                    flag=false;
                    break;
                }
            }
            // For example, with three classes of which one is unchecked, flag ends false, what is
            // 0 and the principal is unchecked.
            if(!flag){
                msg.what=0;
            }else{
                msg.what=1;
            }
            Log.i("PrObj", "isChecked2=="+isChecked);
            // The Handler runs the message on its looper's thread, which need not be the thread
            // calling update.
            hander.sendMessage(msg);
            this.isChecked=flag;
            return ;
        }
        for(SchoolClassObj scObj : scObjList){
            if(!scObj.isChecked()){
                flag=false;
                break;
            }
        }
        if(!flag){
            this.isChecked=false;
            msg.what=0;
        }else{
            this.isChecked=true;
            msg.what=1;
        }
        hander.sendMessage(msg);
    }
}
