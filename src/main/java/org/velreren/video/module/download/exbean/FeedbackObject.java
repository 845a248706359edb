/*
 * Carries a file download's name, path, key, size, progress, state and error for feedback lists;
 * it is serializable and ordered by key.
 */
package org.velreren.video.module.download.exbean;

import java.io.Serializable;

public class FeedbackObject implements Serializable, Comparable {

	public String f_name;	// file name
	
	public String f_path;	// file path
	
	public String f_key;	// unique key
	
	public long f_size;		// file size

	public float f_prog;	// download process
	
	public int f_sta;		// download state
	
	public int f_needdel = 0;


	public String f_err;	// error message

	@Override
	public int compareTo(Object another) {
		// The argument must be a FeedbackObject, or the cast throws.
		return this.compareByKey((FeedbackObject) another);
	}

	/**
	 * Orders keys with String.compareTo, so "a1" against "b2" gives a negative result. Both f_key
	 * values must be non-null.
	 */
	public int compareByKey(FeedbackObject another) {
		return this.f_key.compareTo(another.f_key);
	}

    @Override
    public String toString() {
        return "FeedbackObject{" +
                "f_name='" + f_name + '\'' +
                ", f_path='" + f_path + '\'' +
                ", f_key='" + f_key + '\'' +
                ", f_size=" + f_size +
                ", f_prog=" + f_prog +
                ", f_sta=" + f_sta +
                ", f_needdel=" + f_needdel +
                ", f_err='" + f_err + '\'' +
                '}';
    }
}
