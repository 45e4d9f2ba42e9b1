/*
 * Contract for registering observers under an int interest, removing them by observer or by
 * interest, and notifying those matching an interest.
 */
package com.selririx.themeapi.util;

public interface Observable {

	public void addObserver (Observer obs);
	public void addObserver (Observer obs,int interest);
	public void removeObserver(Observer obs);
	public void removeObserver(Observer obs, int interest);
	public void removeAllObserversInterestedIn(int interest);
	public void removeAllObservers();
	void notifyObservers(int interest,Object scope);
	
}
