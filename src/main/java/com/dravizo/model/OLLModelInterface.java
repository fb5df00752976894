package com.dravizo.model;

import android.support.annotation.NonNull;

import com.dravizo.model.listener.OLLModelListener;

/**
 * What the controller and the views read from the model; only the service (through OLLModel)
 * changes the data and fires the events.
 */
public interface OLLModelInterface {

	void addOLLModelListener(OLLModelListener listener);

	void removeOLLModelListener(OLLModelListener listener);

	@NonNull
	SchoolInfoSubModel getSchoolInfo();

	UnreadContentCounterSubModel getUnreadContentCounter();

	UserRatingChoiceSubModel getUserRatingChoice();

	/**
	 * @return true if the user may pick another school
	 */
	boolean isUsedSchoolChangeable();
}
