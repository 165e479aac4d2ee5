/*
 * Models a school class whose checked flag links up to a principal and down to its students
 * through java.util.Observable. changeChecked flips the flag and notifies observers with the new
 * value as a Boolean. update either recomputes the flag from the student list when data is null,
 * or copies an Integer 1 or 0 pushed from above.
 */
package com.quatetix.grow.android.myentity;

import android.util.Log;

import com.quatetix.grow.android.db.entity.SchoolClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SchoolClassObj
        extends Observable implements  Observer{
    private SchoolClass schoolClass;
    private boolean isChecked=false;
    private List<StudentObj> stuObjList = new ArrayList<StudentObj>();

    public SchoolClass getSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(SchoolClass schoolClass) {
        this.schoolClass = schoolClass;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public List<StudentObj> getStuObjList() {
        return stuObjList;
    }

    public void setStuObjList(List<StudentObj> stuObjList) {
        this.stuObjList = stuObjList;
    }

    public void changeChecked(){
        this.isChecked=!isChecked;
        setChanged();
        notifyObservers(isChecked);
    }


    @Override
    public void update(Observable observable, Object data) {
        // Null data triggers a recount, where the class is checked only if every student is. An
        // empty student list counts as checked.
        if(data==null){
            Log.i("scObj", "data==null");
            boolean flag=true;
            for(StudentObj stuObj : stuObjList){
                if(!stuObj.isChecked()){
                    flag=false;
                    break;
                }
            }
            Log.i("scObj", "isChecked2=="+isChecked);
            this.isChecked=flag;
            return ;
        }
        // Any non-null data is cast to Integer, so only Integer notifications such as
        // PrincipalObj's 1 or 0 may reach here. A value of 1 sets checked, and any other value
        // clears it.
        if((Integer)data==1){
            this.isChecked=true;
        }else{
            this.isChecked=false;
        }
        Log.i("scObj", "data instanceof int ==data = "+data);
    }

}
