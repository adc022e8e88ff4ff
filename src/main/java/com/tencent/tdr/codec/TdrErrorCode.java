/*
 * Error codes for encoding and decoding, each holding a number from 0 down to -27, plus a message
 * table that getErrorMessage reads by negating that number. TdrException takes its message text
 * from getErrorMessage, so every thrown error carries the sentence at that index. The table order
 * is the only link between a constant and its text. A constant added at -28 without a 29th string
 * would get the "no error" fallback rather than its own message.
 */
package com.tencent.tdr.codec;

public enum TdrErrorCode {
	TDR_NO_ERROR(0),                            
	TDR_ERR_SHORT_BUF_FOR_WRITE(-1),            
    TDR_ERR_SHORT_BUF_FOR_READ(-2),             
    TDR_ERR_STR_LEN_TOO_BIG(-3),                
    TDR_ERR_STR_LEN_TOO_SMALL(-4),              
    TDR_ERR_STR_LEN_CONFLICT(-5),               
    TDR_ERR_MINUS_REFER_VALUE(-6),              
    TDR_ERR_REFER_SURPASS_COUNT(-7),            
    TDR_ERR_ARG_IS_NULL(-8),                    
    TDR_ERR_CUTVER_TOO_SMALL(-9),               
    TDR_ERR_CUTVER_CONFILICT(-10),              
    TDR_ERR_PARSE_TDRIP_FAILED(-11),            
    TDR_ERR_INVALID_TDRIP_VALUE(-12),           
    TDR_ERR_INVALID_TDRTIME_VALUE(-13),         
    TDR_ERR_INVALID_TDRDATE_VALUE(-14),         
    TDR_ERR_INVALID_TDRDATETIME_VALUE(-15),      
    TDR_ERR_FUNC_LOCALTIME_FAILED(-16),         
    TDR_ERR_INVALID_HEX_STR_LEN(-17),           
    TDR_ERR_INVALID_HEX_STR_FORMAT(-18),        
    TDR_ERR_INVALID_BUFFER_PARAMETER(-19),       
    TDR_ERR_NET_CUTVER_INVALID(-20),
    TDR_ERR_ACCESS_VILOATION_EXCEPTION(-21),
    TDR_ERR_ARGUMENT_NULL_EXCEPTION(-22),
    TDR_ERR_USE_HAVE_NOT_INIT_VARIABLE_ARRAY(-23),
    TDR_ERR_INVALID_FORMAT(-24),
    TDR_ERR_HAVE_NOT_SET_SIZEINFO(-25),
    TDR_ERR_VAR_STRING_LENGTH_CONFILICT(-26),
    TDR_ERR_VAR_ARRAY_CONFLICT(-27);


	/**
	 * The value passed to the constructor: 0 for TDR_NO_ERROR, and negative and one step apart for
	 * the rest.
	 */
	private int code;
	/**
	 * There are 28 entries, one for each index from 0 to 27, and index n belongs to the constant
	 * whose code is -n. For example, TDR_ERR_STR_LEN_TOO_BIG has code -3 and gets entry 3, "string
	 * length surpass defined size".
	 */
	private static String[] MESSAGES = {
        "no error",
        "available free space in buffer is not enough",
        "available data in buffer is not enough",
        "string length surpass defined size",
        "string length smaller than min string length",
        "string sizeinfo inconsistent with real length",
        "reffer value can not be minus",
        "reffer value bigger than count or size",
        "pointer-type argument is NULL",
        "cut-version is smaller than base-version",
        "cut-version not covers entry refered by versionindicator",
        "inet_ntoa failed when parse tdr_ip_t",
        "value variable of tdr_ip_t is invalid",
        "value variable of tdr_time_t is invalid",
        "value variable of tdr_date_t is invalid",
        "value variable of tdr_datetime_t is invalid",
        "function 'localtime' or 'localtime_r' failed",
        "invalid hex-string length, must be an even number",
        "invalid hex-string format, each character must be a hex-digit",
        "NULL array as parameter",
        "cutVer from net-msg not in [BASEVERSION, CURRVERSION]",
        "assess voliation exception cause by ptr is null , or bad formation",
        "argument null exception cause by arguments is null",
        "variable array have not alloc memory,you must alloc memory before use",
        "invalid string format cause FORMATEXCETPION",
        "the meta have not set sizeinfo attribute ",
        "string/wstring length confilict with meta file",
        "array reference allocated not enough",
    };
	
	TdrErrorCode(int code) {
		this.code = code;
	}
	
	/**
	 * A null argument throws NullPointerException when code.code is read.
	 */
	public static String getErrorMessage(TdrErrorCode code) {
		// codes are zero or negative; the negated code indexes MESSAGES
		int code2 = code.code;
		code2 *= -1;
		// This rejects any value outside 0..27, such as a positive code that negates to below
		// zero.
		if (0 <= code2 && code2 < MESSAGES.length) {
			return MESSAGES[code2];
		} else {
			// An out-of-range index falls back to the entry for no error instead of throwing.
			return MESSAGES[0];
		}
	}
}
