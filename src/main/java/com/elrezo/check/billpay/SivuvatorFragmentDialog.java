/*
 * Shows a dialog fragment whose layout holds one title text view, filled with a string given at
 * creation. newInstance stores the text in the arguments bundle, onCreate reads it into mText, and
 * onCreateView puts it into the layout. The instance must therefore be built through newInstance,
 * or getArguments returns nothing to read.
 */
package com.elrezo.check.billpay;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.R;
import com.elrezo.android.ClientLog;

public class SivuvatorFragmentDialog extends DialogFragment
{

	private static final String DIALOG_TITLE = "title";
	private static final String LOG_TAG = "DialogFragment";
	String mText;
	
	static SivuvatorFragmentDialog newInstance(String text)
	{
		SivuvatorFragmentDialog s = new SivuvatorFragmentDialog();

        // Supply input as an argument.
        Bundle args = new Bundle();
        args.putString(DIALOG_TITLE, text);
        s.setArguments(args);
        return s;
    }

    
    @Override
    public void onCreate(Bundle saveInstnaceState)
    {
    	super.onCreate(saveInstnaceState);
    	mText = getArguments().getString(DIALOG_TITLE);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View v = inflater.inflate(R.layout.security_wizard_dialog, container, false);
    	TextView title = (TextView)v.findViewById(R.id.dialogTitle);
    	title.setText(mText);
    	return v;
    	
    }
    
    @Override
    public void dismiss()
    {
    	try
    	{
	    	super.dismiss();
    	}
    	catch (Exception e)
		{
	    	ClientLog.e(LOG_TAG, "Error in dismiss", e);
		}
    }
    
}
