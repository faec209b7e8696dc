package com.syvitia.sdk.translate;

import com.syvitia.sdk.IGGSDKConstant;

import java.util.HashMap;
import java.util.List;

/**
 * @see IGGTranslation
 */
public class IGGTranslationSet {

    /**
     * Filled only through setMap, for named translations. Keys are source names, and each inner
     * map holds "t" for the translated text and, when detection is on, "l" for the detected
     * language.
     */
    private HashMap<String, HashMap<String, String>> map;
    /**
     * Filled only through setList, for indexed translations. Entry i is expected to answer entry i
     * of translationSourceList.
     */
    private List<HashMap<String, String>> list;
    private String sourceLanguage;
    private IGGSDKConstant.IGGTranslationType type;
    private List<IGGTranslationSource> translationSourceList;
    private String language;
    /**
     * Translation set constructor
     *
     * @param type
     *            Translation types
     * @param sourceLanguage
     *            Language of original text
     * @param translationSourceList
     *            Original text list
     * @param language
     *            Language string of the target language
     */

    public IGGTranslationSet(IGGSDKConstant.IGGTranslationType type, String sourceLanguage,
            List<IGGTranslationSource> translationSourceList, String language) {
        this.type = type;
        this.sourceLanguage = sourceLanguage;
        this.translationSourceList = translationSourceList;
        this.language = language;
    }

    /**
     * Returns the subscript translation object in a set of translations. If you submit an array, the subscript matches the original text subscript in the set.
     */

    public IGGTranslation getByIndex(int index) {
        // Requires setList to have been called, and index must be valid in both list and
        // translationSourceList.
        HashMap<String, String> entry = list.get(index);
        String text = entry.get("t");
        String sourceLanguage = entry.get("l");
        // A non-empty detected language replaces the set's source language for this translation
        // only.
        if (sourceLanguage == null || sourceLanguage.equals("")) {
            sourceLanguage = this.sourceLanguage;
        }
        IGGTranslation translation = new IGGTranslation(text, language);
        translation.setSourceInfo(sourceLanguage, translationSourceList.get(index));
        return translation;
    }

    /**
     * Returns the translation object of the specified name in a set of translations.
     */

    public IGGTranslation getByName(String name) {
        // Requires setMap to have been called, and name must be one of its keys.
        HashMap<String, String> entry = map.get(name);
        String text = entry.get("t");
        String sourceLanguage = entry.get("l");
        if (sourceLanguage == null || sourceLanguage.equals("")) {
            sourceLanguage = this.sourceLanguage;
        }
        IGGTranslation translation = new IGGTranslation(text, language);
        // Every source is cast to the named type, so this set must hold only named sources. If
        // several sources share the name, the last one wins. If none matches, no source info is
        // set.
        for (int i = 0; i < translationSourceList.size(); i++) {
            IGGTranslationNamedSource translationNamedSource = (IGGTranslationNamedSource)translationSourceList.get(i);
           if(translationNamedSource.getName().equals(name)){
               translation.setSourceInfo(sourceLanguage, translationNamedSource);
           }
        }
        return translation;
    }

    public void setMap(HashMap<String, HashMap<String, String>> map) {
        this.map = map;
    }

    public void setList(List<HashMap<String, String>> list) {
        this.list = list;
    }
    public IGGSDKConstant.IGGTranslationType getType() {
        return type;
    }

}
