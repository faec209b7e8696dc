/*
 * Holds one translated text and its language. setSourceInfo attaches the source language and the
 * original source afterwards, so getSourceLanguage and getSource return null until it has been
 * called.
 */
package com.syvitia.sdk.translate;

/**
 * One translated text in the target language, with the source it came from.
 */
public class IGGTranslation {
	private String text;
	private String language;
	private String sourceLanguage;
	private IGGTranslationSource source;

	public IGGTranslation(String text, String language) {
		this.text = text;
		this.language = language;
	}

	public void setSourceInfo(String sourceLanguage, IGGTranslationSource source) {
		this.sourceLanguage = sourceLanguage;
		this.source = source;
	}

	public String getText() {
		return text;
	}

	public String getLanguage() {
		return language;
	}

	public String getSourceLanguage() {
		return sourceLanguage;
	}

	public IGGTranslationSource getSource() {
		return source;
	}
}
