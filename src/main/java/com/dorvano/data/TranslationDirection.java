/*
 * Holds the language pair for translating between customer and company, plus a flag for speech
 * features. It can be built from JSON through fromJson or filled by Jackson through the annotated
 * setters. isEnabled needs the flag and both languages, while the isValid checks look only at the
 * languages.
 */
package com.dorvano.data;

import android.text.TextUtils;

import com.dorvano.utilities.JSON;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.io.Serializable;

import org.json.JSONObject;

public class TranslationDirection implements Serializable {
	/**
	 * Both languages start as empty strings, so an instance made with the no-argument constructor
	 * is neither valid nor enabled until they are set.
	 */
	private String customer_lang = "";
	private String company_lang = "";
	private boolean tts_stt_status;

	public TranslationDirection(){}

	public TranslationDirection(String customer_lang, String company_lang, boolean tts_stt_status){
		this.customer_lang = customer_lang;
		this.company_lang = company_lang;
		this.tts_stt_status = tts_stt_status;
	}

	/**
	 * The flag is read from the top-level object, but the two languages come from its nested
	 * "translation" object.
	 */
	public static TranslationDirection fromJson(JSONObject json){
		JSONObject jsonTranslation = JSON.getJSONObject(json, "translation");
		boolean tts_stt_status = JSON.getBoolean(json, "tts_stt_status");
		String from = JSON.getString(jsonTranslation, "customer_lang");
		String to = JSON.getString(jsonTranslation, "company_lang");
		return new TranslationDirection(from, to, tts_stt_status);
	}

	/**
	 * TextUtils.isEmpty counts both null and "" as empty; for example, "en" to "de" with the flag
	 * false gives false here, while isValid gives true.
	 */
	public boolean isEnabled(){
		return tts_stt_status == true
				&& !TextUtils.isEmpty(customer_lang)
				&& !TextUtils.isEmpty(company_lang);
	}
	public String getCustomerLang() {
		return customer_lang;
	}

	public String getCompanyLang() {
		return company_lang;
	}
	@JsonSetter("customer_lang")
	public void setCustomerLang(String customer_lang) {
		this.customer_lang = customer_lang;
	}

	@JsonSetter("company_lang")
	public void setCompanyLang(String company_lang) {
		this.company_lang = company_lang;
	}

	@JsonSetter("tts_stt_status")
	public void setTts_stt_status(boolean tts_stt_status) {
		this.tts_stt_status = tts_stt_status;
	}

	public boolean isValid(){
		return !TextUtils.isEmpty(customer_lang)
				&& !TextUtils.isEmpty(company_lang);
	}

	public boolean isValidCustomer(){
		return !TextUtils.isEmpty(customer_lang);
	}
	public boolean isValidCompany(){
		return !TextUtils.isEmpty(company_lang);
	}
}
