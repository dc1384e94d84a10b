package com.lorlatec.vicard.model;

import java.io.Serializable;

/**
 * Serializable note record holding a text note, image bytes, a creation time and the note id.
 * imageBytes stays null until set, and once set it is serialized with the object.
 */
public class ImageData implements Serializable{

	private String textNote;

	private byte imageBytes[]=null;

	private String createTime;

	private int noteId;

	public ImageData() {
		super();
	}

	public int getNoteId() {
		return noteId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public void setTextNote(String textNote) {
		this.textNote = textNote;
	}

	public void setImageBytes(byte[] imageBytes) {
		this.imageBytes = imageBytes;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public byte[] getImageBytes() {
		return imageBytes;
	}

	public String getTextNote() {
		return textNote;
	}

	public String getCreateTime() {
		return createTime;
	}
}
