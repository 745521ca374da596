/*
 * Collects string tokens naming property display styles, data types, data-entry keys and entry
 * methods, and tests whether a web-service property definition has a numeric type. The only logic
 * is isNumericProperty, which compares the definition's type against four of the type tokens.
 */
package com.selnero.java.client.model;

import com.eldato.soi.v02.connector.json.WSPropertyDef;

public class DataDictionary
{
  public static String STYLE_INLINE_MEDIA = "inlineMedia";
  public static String STYLE_INLINE_MEDIA2 = "Image/Video";
  public static String DATA_TYPE_LIST = "LIST";

  /**
   * Unlike the uppercase type tokens, this value is a fully qualified class name string.
   */
  public static String DATA_BINARY_REF = "com.selnero.core.domain.BinaryRef";
  public static String DATA_TYPE_BOOLEAN = "BOOLEAN";
  public static String DATA_TYPE_CODE_REF = "CODE_REF";
  public static String DATA_TYPE_COLOR_REF = "COLOR_REF";
  public static String DATA_TYPE_DATE = "DATE";
  public static String DATA_TYPE_DATE_TIME = "DATE_TIME";
  public static String DATA_TYPE_DECIMAL = "DECIMAL";
  public static String DATA_TYPE_DOUBLE = "DOUBLE";
  /**
   * The integer type token is INT, not INTEGER, so a comparison against the longer word will not
   * match.
   */
  public static String DATA_TYPE_INTEGER = "INT";
  public static String DATA_TYPE_LONG = "LONG";
  public static String DATA_TYPE_OBJECT_REF = "OBJ_REF";
  public static String DATA_TYPE_STRING = "STRING";
  public static String DATA_TYPE_TIME = "TIME";
  
  /**
   * Data-entry keys all carry the DATA_ prefix, unlike the bare type tokens above.
   */
  public static String KEY_BARCODE = "DATA_BARCODE";
  public static String KEY_BINARY = "DATA_BINARY";
  public static String KEY_BOOLEAN = "DATA_BOOLEAN";
  public static String KEY_COLOR_REF = "DATA_COLOR_REF";
  public static String KEY_DATE = "DATA_DATE";
  public static String KEY_DATE_TIME = "DATA_DATE_TIME";
  public static String KEY_EMAIL = "DATA_EMAIL";
  public static String KEY_HTML = "DATA_HTML";
  public static String KEY_LARGEBINARY = "DATA_LARGEBINARY";
  public static String KEY_LARGEBINARY_SIGNATURE = "DATA_LARGEBINARY_SIGNATURE";
  public static String KEY_MONEY = "DATA_MONEY";
  public static String KEY_PASSWORD = "DATA_PASSWORD";
  public static String KEY_TELEPHONE = "DATA_TELEPHONE";
  public static String KEY_PERCENT = "DATA_PERCENT";
  public static String KEY_SSN = "DATA_SSN";
  public static String KEY_TEXT_BLOCK = "DATA_TEXT_BLOCK";
  public static String KEY_TIME = "DATA_TIME";
  public static String KEY_UPLOAD_FILE = "DATA_UPLOAD_FILE";
  public static String KEY_UNFORMATTED_NUMBER = "DATA_UNFORMATTED_NUMBER";
  public static String KEY_URL = "DATA_URL";
  public static String KEY_ZIPCODE = "DATA_ZIPCODE";

  public static String ENTRY_METHOD_COMBO_BOX = "ENTRY_METHOD_COMBO_BOX";
  public static String ENTRY_METHOD_DROP_DOWN = "ENTRY_METHOD_DROP_DOWN";
  /**
   * True only for the DECIMAL, DOUBLE, INT and LONG tokens. The comparison is case-sensitive, so
   * "int" gives false, and STRING, DATE or COLOR_REF also give false. getType() is dereferenced,
   * so a definition with a null type throws.
   */
  public static boolean isNumericProperty(WSPropertyDef pPropertyDef)
  {
    return (pPropertyDef.getType().equals(DATA_TYPE_DECIMAL)) || (pPropertyDef.getType().equals(DATA_TYPE_DOUBLE)) || (pPropertyDef.getType().equals(DATA_TYPE_INTEGER)) || (pPropertyDef.getType().equals(DATA_TYPE_LONG));
  }
}
