package com.quatetix.grow.android.myentity;

import com.quatetix.grow.android.db.entity.Student;

import java.util.Observable;
import java.util.Observer;

/**
 * Leaf of the principal, class, student check tree. A toggle notifies observers with null data,
 * so they recompute their state. A class sends a Boolean and a principal an Integer 1 or 0.
 */
public class StudentObj extends Observable implements Observer {
	private Student student;
	private boolean isChecked = false;

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void changeChecked() {
		this.isChecked = !isChecked;
		setChanged();
		notifyObservers();
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof Boolean) {
			this.isChecked = (Boolean) data;
		} else if (data instanceof Integer) {
			this.isChecked = (Integer) data == 1;
		}
	}
}
