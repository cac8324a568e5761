/*
 * Adapter over TextWatcher: subclasses implement only textChanged, which receives the full text
 * after every change. The before and after callbacks do nothing.
 */
package com.selvotro.resume.entity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that only reports each change of the text: textChanged gets the whole new text.
 */
public abstract class TextListener implements TextWatcher {

	protected abstract void textChanged(CharSequence s);

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Also fires for programmatic setText, not only for typing.
		textChanged(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
