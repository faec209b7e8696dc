/*
 * Wraps the text to translate, set only in the constructor and read through getText.
 */
package com.syvitia.sdk.translate;

/**
 * A text to translate.
 */
public class IGGTranslationSource {
	private String text;

	public IGGTranslationSource(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
