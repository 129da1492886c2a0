/*
 * Describes one question with its text, sample, answer, score, timer and answer state, mapped to
 * JSON by Gson. It can be copied through the copy constructor or Java serialization. Its map
 * position is a transient LatLng, so Gson skips it. Custom writeObject and readObject carry the
 * position through Java serialization.
 */
package com.fendenex.ungallery.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Question implements Serializable{

	@Expose
	@SerializedName("question")
	private String strQuestion;
	
	@Expose
	@SerializedName("parsedQuestion")
	public String parsedQuestion;
	
	@Expose
	@SerializedName("name")
	private String strName;
	
	@Expose
	@SerializedName("id")
	public int iQuestionId;
	
	@Expose
	@SerializedName("type")
	public int iType;
	
	@Expose
	@SerializedName("status")
	public int iStatus;
	
	@Expose
	@SerializedName("sample")
	private String strSample;
	
	@Expose
	@SerializedName("answer")
	private String strAnswer;
	
	@Expose
	@SerializedName("isClear")
	private boolean isClear;
	
	@Expose
	@SerializedName("currentScore")
	public int currentScore;
	
	@Expose
	@SerializedName("timer")
	public int timer;
	
	@Expose
	@SerializedName("answerStatus")
	public int answerStatus;
	/**
	 * LatLng is not Serializable, so writeObject and readObject carry it as its two coordinates.
	 */
	private transient LatLng location;
	
	/**
	 * The defaults in the first block are all overwritten by the copy below, so the result matches
	 * q field for field. The location is not copied and stays null. A null q throws
	 * NullPointerException.
	 */
	public Question(Question q) {

		iQuestionId = -1;
		strQuestion = "";
		parsedQuestion = "";
		strName = "";
		iType = -1;
		iStatus = -1;
		strSample = "";
		strAnswer = "";
		isClear = false;
		timer = -1;
		answerStatus = 2;

		iQuestionId = q.iQuestionId;
		strQuestion = q.strQuestion;
		parsedQuestion = q.parsedQuestion;
		strName = q.strName;
		iType = q.iType;
		iStatus = q.iStatus;
		strSample = q.strSample;
		strAnswer = q.strAnswer;
		isClear = q.isClear;
		currentScore = q.currentScore;
		timer = q.timer;
		answerStatus = q.answerStatus;
	}
	
	public Question() {
		parsedQuestion = "";
		strName = "";
		strSample = "";
		strAnswer = "";
		isClear = false;
		// answerStatus starts at 2, while the other ids and counts start at -1; currentScore is
		// left at 0.
		answerStatus = 2;
		
		iQuestionId = -1;
		strQuestion = "";
		iType = -1;
		iStatus = -1;
		timer = -1;
	}

	public void setLocation(LatLng location) {
		this.location = location;
	}
	
	public LatLng getLocation() {
		return location;
	}

	/**
	 * The write order must match readObject: default fields first, then one object that is null or
	 * a two-element array of latitude then longitude. A position at 48.1, 11.5 is written as
	 * {48.1, 11.5}.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(location == null ? null : new double[] {location.latitude, location.longitude});
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		double[] point = (double[]) in.readObject();
		// A null array restores a null location, so a question without a position reads back
		// without one.
		location = point == null ? null : new LatLng(point[0], point[1]);
	}
}
