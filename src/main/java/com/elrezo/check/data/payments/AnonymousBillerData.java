/*
 * Plain holder for an anonymous biller's bill account number and model string, each read and
 * written through a getter and setter.
 */
package com.elrezo.check.data.payments;

public class AnonymousBillerData 
{
	private String _billAccountNumber;
	private String _model;
	

	public String getBillAccountNumber() 
	{
		return _billAccountNumber;
	}

	public void setBillAccountNumber(String billAccountNumber) 
	{
		this._billAccountNumber = billAccountNumber;
	}

	public String getModel() 
	{
		return _model;
	}

	public void setModel(String model) 
	{
		this._model = model;
	}



	
	
	

}
