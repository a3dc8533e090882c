package com.norrirex.server.postgresql;

enum PgCode
{
	 /**
	  * Each constant carries a five-character SQLSTATE code; the constant names match that
	  * standard's condition names.
	  */
	 connection_exception("08000")
	 , protocol_violation("08P01")
	 , feature_not_supported("0A000")
	 , data_exception("22000")
	 , invalid_parameter_value("22023")	 
	 , invalid_transaction_state("25000")
	 , invalid_cursor_state("24000")
	 , invalid_sql_statement_name("26000")
	 , invalid_authorization_specification("28000")
	 , invalid_password("28P01")
	 , sql_statement_not_yet_complete("03000")
	 , invalid_cursor_name("34000")	 
	 , syntax_error_or_access_rule_violation("42000")
	 , syntax_error("42601")
	 , system_error("58000")
	 , io_error("58030")
	 , internal_error("XX000")
	 ;
	 
	 private final String code;
	 
	 private PgCode(String code) {
		 this.code = code;
	 }
	 
	 String getCode() {
		 return code;
	 }
	 
	 /**
	  * Example: io_error prints as "io_error(58030)".
	  */
	 @Override
	 public String toString() {
		 return name() + "(" + code + ")";
	 }
}
