package com.syvitia.sdk.translate;

/**
 * A text to translate, keyed by a name the result is looked up with.
 */
public class IGGTranslationNamedSource extends IGGTranslationSource {
	private String name;

	public IGGTranslationNamedSource(String name, String text) {
		super(text);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
