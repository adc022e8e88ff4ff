package com.tencent.b.stream;

/**
 * Codes are zero or negative. The negated code indexes messages, so TDR_ERR_STR_LEN_TOO_BIG(-3)
 * maps to messages[3].
 */
public enum ErrorCode {
	

	/** No Error */
    TDR_NO_ERROR(0),
    
    /** Short Buffer for Write(remain free space in buffer is not enough) */
    TDR_ERR_SHORT_BUF_FOR_WRITE(-1),
    
    /** Short Buffer for Read(remain data in buffer is not enough */
    TDR_ERR_SHORT_BUF_FOR_READ (-2),
    
	/** string length surpass the max defined size */
    TDR_ERR_STR_LEN_TOO_BIG(-3),

	/** string size smaller than min string length(1) */
    TDR_ERR_STR_LEN_TOO_SMALL(-4), 

	/** string length inconsistent with it's size info */
    TDR_ERR_STR_LEN_CONFLICT(-5),  

	/** reffer value can not be minus */
    TDR_ERR_MINUS_REFER_VALUE(-6), 

	/** array reffer excceed max array entry count */
    TDR_ERR_REFER_SURPASS_COUNT(-7), 

	/** a given pointer type arguemnt is NULL which should 
                                                          not be NULL */
    TDR_ERR_ARG_IS_NULL(-8),       

	/** cut-version smaller than base-version */
    TDR_ERR_CUTVER_TOO_SMALL(-9),  

    /** cut-version not covers entries refferred by 
                                   versionindicator field of version-refferred union */
    TDR_ERR_CUTVER_CONFILICT(-10),  

    /** parsing tdr_ip_t failed */
    TDR_ERR_PARSE_TDRIP_FAILED(-11),  

    /** invalid value of tdr_ip_t */
    TDR_ERR_INVALID_TDRIP_VALUE(-12),  

    /** invalid value of tdr_time_t */
    TDR_ERR_INVALID_TDRTIME_VALUE(-13), 
    
    /** invalid value of tdr_date_t */
    TDR_ERR_INVALID_TDRDATE_VALUE(-14), 

    /** invalid value of tdr_datetime_t */
    TDR_ERR_INVALID_TDRDATETIME_VALUE(-15),  


    /** function localtime or localtime_r failed */
    TDR_ERR_FUNC_LOCALTIME_FAILED(-16),  

    /** invalid length of hex-string, must be an even number */
    TDR_ERR_INVALID_HEX_STR_LEN(-17), 

    /** each character of hex-string must be in [0-9, a-f, A-F] */
    TDR_ERR_INVALID_HEX_STR_FORMAT(-18),  

    /** NULL array as parameter */
    TDR_ERR_INVALID_BUFFER_PARAMETER(-19),

    /** network message cutVer not in [TDR_BASE_VERSION, TDR_CURR_VERSION] */
    
    TDR_ERR_NET_CUTVER_INVALID(-20),

    /** Access voliation exception cause by ptr is null or bad formation */
    TDR_ERR_ACCESS_VILOATION_EXCEPTION(-21),

    /** argument null exception */
    TDR_ERR_ARGUMENT_NULL_EXCEPTION(-22),

    /** variable array or variable string have not alloc memory,you must alloc memory before  you use it*/
    TDR_ERR_USE_HAVE_NOT_INIT_VARIABLE_ARRAY(-23),

    /** invalid format string parse by system */
    TDR_ERR_INVALID_FORMAT(-24),

    /** the meta have not set sizeinfo attribute.*/
    TDR_ERR_HAVE_NOT_SET_SIZEINFO(-25),

    /** string/wstring length confilict with meta file*/
    TDR_ERR_VAR_STRING_LENGTH_CONFILICT(-26),

    /** array reference allocated not enough */
    TDR_ERR_VAR_ARRAY_CONFLICT(-27);
	
	
	
	/**
	 * The lookup uses the code given in the declaration, not ordinal(); the two happen to line up
	 * as 0, -1, -2 and so on.
	 */
	ErrorCode(int errorCode) {
		this.code = errorCode;
	}

	
	private int code;
	
	/**
	 * One message per constant, ordered by negated code. A new constant needs its message at the
	 * matching index, or lookups shift.
	 */
	private static String[] messages = {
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
            "array reference allocated not enough"
    };
	
	/**
	 * A code outside the table, positive or below -27, falls back to "no error" instead of
	 * throwing.
	 */
	public static String messageOf(ErrorCode errorCode) {
		// Negating turns -27 into index 27, the last entry.
		int index = errorCode.code * -1;
		if ( index < 0 || index >= messages.length) {
			return messages[0];
		}
		return messages[index];
	}
	
	
}
