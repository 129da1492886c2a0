/*
 * Plain holder for one language's name, codes and greeting, filled by LanguageManager.
 */
package com.fendenex.ungallery.model;

public class Language {
	public String name;
	public String code;
	public String shortCode;
	public String hello;
}
