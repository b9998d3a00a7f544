/*
 * Integer result and error codes: zero for success, small negatives for generic failures, 0x1xxx
 * for download, upload, parsing and transport errors, and 0x2xxx for device and session errors.
 */
package com.dalterex.app.core.modules.base;

public class ErrCode {
	public static final int COMN_OK                 = 0;
	public static final int COMN_FAILED             = -1;
	public static final int UNKNOWN_ERR             = -2;
	public static final int COMN_NETWORK_ERR        = -3;

	/**
	 * Download failures take 0x1001 to 0x1004, and upload failures follow at 0x1005 and 0x1006.
	 */
	public static final int DOWN_SIZE_INCORRECT   = 0x1001;
	public static final int DOWN_SIZE_NULL        = 0x1002;
	public static final int DOWN_SERVER_NO_RSP    = 0x1003;
	public static final int DOWN_MANUAL_STOP      = 0x1004;


	public static final int UPLOAD_SERVER_ERR       = 0x1005;
	public static final int UPLOAD_IO_ERR           = 0x1006;


	public static final int HTTP_RSP_ERR              = 0x1007;
	public static final int COMN_PHRASE_MSG_JSON_ERR  = 0x1008;

	public static final int COMN_PHRASE_MSG_XML_ERR   = 0x1009;
	/**
	 * Declared before 0x100a, so declaration order is not numeric order within this group.
	 */
	public static final int AV_TCP_EXP                = 0x100b;
	public static final int TRANSPORT_LAYER_ERR       = 0x100a;
	public static final int AV_TCP_DISCONNECTED       = 0x100c;
	public static final int AV_TCP_END                = 0x100d;
	public static final int CONN_DEV_NOT_SUPPORT      = 0x2003;
	public static final int DEV_CAPNEGOTIATION_FAILED = 0x2001;
	public static final int DEV_LEGAL_ERR             = 0x2002;
	/**
	 * These three fall outside the hex ranges; 1 and 2 differ from COMN_OK and from the negative
	 * codes, and no two constants share a value.
	 */
	public static final int DEV_SWITCH_STORAGE_FAILED = -13;
	public static final int DEV_AUTHORITY_BY_OTHER_USER = 1;
	public static final int DEV_AUTHORITY_BY_NO_USER    = 2;
	public static final int NORMAL_SESSION_TIMEOUT = 0x2004;
	public static final int LOGIN_SESSION_TIMEOUT  = 0x2005;
	public static final int LOGIN_SESSION_ERROR    = 0x2006;
	public static final int DEV_EMR_REC_ON_ERR     = 0x2007;
	public static final int DEV_CAMERA_NO_EXIST    = 0x2008;
}
