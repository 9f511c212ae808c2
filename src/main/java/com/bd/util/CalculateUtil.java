/*
 * Shows how much room is left in an EditText, counted in GBK bytes against limitCount, and trims
 * input that goes past it. updateParams binds the counter view, the limit and the field, attaches
 * inputtextWatcher and refreshes the counter at once. After each edit the watcher calls
 * updateTextViewCount, which writes the remaining count and deletes the last character while the
 * text is over the limit.
 */
package com.bd.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class CalculateUtil {

	private TextView textViewCount;
	
	private EditText editTextInput;
	
	private int limitCount;
	
	/**
	 * Only afterTextChanged acts. Deleting a character there edits the field again, so the watcher
	 * fires again and removes one more character per call until the text fits.
	 */
	private TextWatcher inputtextWatcher=new TextWatcher() {
		  public void afterTextChanged(Editable s) {
              try {
				updateTextViewCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		  }

		  public void beforeTextChanged(CharSequence s, int start, int count,
		                                  int after) {
		  }

		  public void onTextChanged(CharSequence s, int start, int before,
		                              int count) {
		  }
		};
	
	public void updateParams(TextView textviewCount,int limitCount,EditText editTextInput){
		this.textViewCount=textviewCount;
		this.limitCount=limitCount;
		// The watcher leaves the previous field, so only the current one is watched.
		if(this.editTextInput!=null)
			this.editTextInput.removeTextChangedListener(inputtextWatcher);
		this.editTextInput=editTextInput;
		this.editTextInput.addTextChangedListener(inputtextWatcher);
		try {
			updateTextViewCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateTextViewCount() throws Exception{
		String input=editTextInput.getText().toString();
		// GBK encodes ASCII as one byte and Chinese characters as two. With limitCount 20, the
		// input "ab" plus one Chinese character uses 4 bytes, so diff is 16 and the view shows 8;
		// a diff of -1 shows 0 because integer division truncates.
		int diff=limitCount-(input.getBytes("GBK").length);
		this.textViewCount.setText(String.valueOf(diff/2));
		if(diff<0){
			int finallen=editTextInput.getText().toString().length();
			editTextInput.getEditableText().delete(finallen-1, finallen);
		}
	}
}
