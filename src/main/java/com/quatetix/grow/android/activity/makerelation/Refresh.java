/*
 * Loads a child by id through ChildDBService, sets its relate status to the given code, and saves
 * the record.
 */
package com.quatetix.grow.android.activity.makerelation;

import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.dbservice.ChildDBService;

public class Refresh {
	
	public static void ResetChild(long childid,int statusCode){
		ChildDBService cds = ChildDBService.getInstance();
		Child child = cds.findById(childid);
		child.setRelateStatus(statusCode);
		child.update();
	} 

}
