package com.privera.android.horque;

@SuppressWarnings("serial")
public class HorqueException extends Exception{
	ErrorInfo error;
	
	public HorqueException(ErrorInfo error){
		this(error, null);
	}
	public HorqueException(int errorCode, String errorMessage){
		this(new ErrorInfo(errorCode, errorMessage));
	}
	
	/**
	 * Every constructor ends here; the exception message comes from the ErrorInfo, so error must
	 * be non-null.
	 */
	public HorqueException(ErrorInfo error, Exception e) {
		super(error.getMessage(), e);
		this.error = error;
	}
	public HorqueException(int errorCode, String errorMessage, Exception e){
		this(new ErrorInfo(errorCode, errorMessage), e);
	}
	
	public ErrorInfo getError(){
		return error;
	}
}
