/*
 * Receives the outcome of a translation: the result set on success, or the sources with an
 * IGGError on failure.
 */
package com.syvitia.sdk.translate;

import com.syvitia.sdk.error.IGGError;

import java.util.List;

public interface IGGTranslatorListener {
	void onTranslated(IGGTranslationSet translationSet);

	void onFailed(List<IGGTranslationSource> sources, IGGError error);
}
