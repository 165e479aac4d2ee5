/*
 * Plain holders for the favourite-picture screen: a picture with the student ids it is marked for,
 * a student with a selected flag the screen toggles, and one picture's added and removed student
 * ids. Only FavoriteStu can change after construction. The others keep the lists they were given,
 * not copies.
 */
package com.quatetix.grow.android.activity.favoritepic;

import java.util.List;

/**
 * Models of the favourite-picture screen: a picture with the students it is marked for, a student
 * that can be marked, and the changes of one picture sent to the server.
 */
public class FavoritePicObject {

	public static class FavoritePic {
		private long id;
		private int idx;
		private long resourceId;
		private String resourceUrl;
		private List<Long> students;
		private int dataType;

		/**
		 * idx arrives as a long and is cast to int, which keeps only its low 32 bits.
		 */
		public FavoritePic(long id, long idx, long resourceId, String resourceUrl, List<Long> students, int dataType) {
			this.id = id;
			this.idx = (int) idx;
			this.resourceId = resourceId;
			this.resourceUrl = resourceUrl;
			this.students = students;
			this.dataType = dataType;
		}

		public long getId() {
			return id;
		}

		public int getIdx() {
			return idx;
		}

		public long getResourceId() {
			return resourceId;
		}

		public String getResourceUrl() {
			return resourceUrl;
		}

		public List<Long> getStudents() {
			return students;
		}

		public int getDataType() {
			return dataType;
		}
	}

	public static class FavoriteStu {
		private long id;
		private long childId;
		private String name;
		private boolean selected;

		public FavoriteStu(long id, long childId, String name, boolean selected) {
			this.id = id;
			this.childId = childId;
			this.name = name;
			this.selected = selected;
		}

		public long getId() {
			return id;
		}

		public long getChildId() {
			return childId;
		}

		public String getName() {
			return name;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	public static class FavoriteAsync {
		private long id;
		private List<Long> add;
		private List<Long> delete;

		/**
		 * Both lists are stored as passed, so changes the caller makes to them show here too.
		 */
		public FavoriteAsync(long id, List<Long> add, List<Long> delete) {
			this.id = id;
			this.add = add;
			this.delete = delete;
		}

		public long getId() {
			return id;
		}

		public List<Long> getAdd() {
			return add;
		}

		public List<Long> getDelete() {
			return delete;
		}
	}
}
