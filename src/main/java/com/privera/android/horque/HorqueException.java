package com.privera.android.horque;

@SuppressWarnings("serial")
public class HorqueException extends Exception{
	IabResult error;
	
	public HorqueException(IabResult error){
		this(error, null);
	}
	public HorqueException(int errorCode, String errorMessage){
		this(new IabResult(errorCode, errorMessage));
	}
	
	/**
	 * Every constructor ends here; the exception message comes from the IabResult, so error must
	 * be non-null.
	 */
	public HorqueException(IabResult error, Exception e) {
		super(error.getMessage(), e);
		this.error = error;
	}
	public HorqueException(int errorCode, String errorMessage, Exception e){
		this(new IabResult(errorCode, errorMessage), e);
	}
	
	public IabResult getError(){
		return error;
	}
}
