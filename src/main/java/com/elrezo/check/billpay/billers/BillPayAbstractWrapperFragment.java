/*
 * Hosts any AbstractFragment subclass as a child inside a BillPay screen. getCreationIntent packs
 * the child class, the child's own arguments, a header title and a screen name into a Bundle that
 * is meant to become this fragment's arguments. doOnActivityCreated builds the child from that
 * class, hands it the inner arguments and this wrapper's target fragment, and adds it under
 * R.id.dummy_layout_root. onFragmentResume shows the header and then forwards the resume call to
 * the attached child. The tag and screen id are taken from the wrapped class, so the wrapper
 * reports itself under the child's identity.
 */
package com.elrezo.check.billpay.billers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrezo.R;
import com.elrezo.android.fragments.AbstractFragment;
import com.elrezo.check.BillsPayUtils;
import com.elrezo.check.billpay.BillPayFragment;
import com.elrezo.check.data.payments.BillBean;

/**
 * Wrapper to initialize an AbstractFragment and manage some re-occurring functionality in the BillPay section
 *
 */
public class BillPayAbstractWrapperFragment extends BillPayFragment 
{
	private static final String ARGUMENTS_EXTRA = 		"ARGUMENTS_EXTRA";
	private static final String FRAGMENT_EXTRA = 		"FRAGMENT_EXTRA";
	private static final String GREEN_TITLE_EXTRA = 	"GREEN_TITLE_EXTRA";
	private static final String SCREEN_NAME_EXTRA = 	"SCREEN_NAME_EXTRA";
	private AbstractFragment _fragment; //built lazily from the fragment class stored in the arguments
	
	/**
	 * Returns a Bundle, not an Intent; every getter below reads getArguments(), so this Bundle
	 * must be set as the wrapper's arguments before it is shown.
	 */
	public static Bundle getCreationIntent(Activity context, Class<? extends AbstractFragment> fragmentClass,  Bundle arguments, String greenTitle, String batchReportScreenName)
	{
		Bundle bundle = new Bundle();
		bundle.putSerializable(FRAGMENT_EXTRA, fragmentClass);
		bundle.putParcelable(ARGUMENTS_EXTRA, arguments);
		bundle.putString(GREEN_TITLE_EXTRA, greenTitle);
		bundle.putString(SCREEN_NAME_EXTRA, batchReportScreenName);
		return bundle;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated layout must contain R.id.dummy_layout_root, which is the container the
		// child fragment is added to.
		View root = inflater.inflate(R.layout.dummy_layout, container, false);
		return root;
	}

	@Override
	protected void doOnActivityCreated(Bundle bundle)
	{
		FragmentManager childFragmentManager = getChildFragmentManager();
		
		Fragment currFragment = getChildFragmentManager().findFragmentById(R.id.dummy_layout_root);
		//an existing child fragment is restored automatically, so only add one the first time
		if (currFragment == null)
		{
			FragmentTransaction transaction = childFragmentManager.beginTransaction(); 
			
			Bundle arguments = getArgumentsExtra();
			AbstractFragment fragment = getFragment();
			fragment.setArguments(arguments);
			// Passing the wrapper's target and request code on lets the child deliver results to
			// the same target as if it were not wrapped.
			fragment.setTargetFragment(getTargetFragment(), getTargetRequestCode());
			
			//add the Fragment to the R.ID root space.
			transaction.add(R.id.dummy_layout_root, fragment, fragment.getTag());
			transaction.commit();
		}
	}
	
	@Override
	public boolean onFragmentResume(Intent data)
	{
		boolean res = false;
		
		// The header text comes from GREEN_TITLE_EXTRA through getGreenLabel.
		BillsPayUtils.showRedHeader(getMyActivity(), getGreenLabel(), shouldShowQuestionMarkInGreenHeader(), getGreenLableAnimationListener());

		AbstractFragment currFragment = (AbstractFragment)getChildFragmentManager().findFragmentById(R.id.dummy_layout_root);
		if (currFragment != null)
		{
			// The result is the child's own; it is false while no child is attached.
			res = currFragment.onFragmentResume(data);
		}

		return res;
	}

	public Bundle getArgumentsExtra()
	{
		// Throws if the wrapper was created without the Bundle from getCreationIntent, since
		// getArguments() is then null.
		return (Bundle)getArguments().getParcelable(ARGUMENTS_EXTRA);
	}
	
	@Override
	protected String getGreenLabel()
	{
		return getArguments().getString(GREEN_TITLE_EXTRA);
	}
	
	
	public Class<? extends AbstractFragment> getFragmentExtra()
	{
		// The cast is unchecked because a Bundle returns the stored Class only as a Serializable.
		@SuppressWarnings("unchecked")
		Class<? extends AbstractFragment>fragmentClass = (Class<? extends AbstractFragment>)getArguments().getSerializable(FRAGMENT_EXTRA);
		return fragmentClass;
	}
	
	public String getBatchReportScreenName()
	{
		return getArguments().getString(SCREEN_NAME_EXTRA);
	}
	
	//These 2 methods describe the wrapped fragment rather than the wrapper.
	@Override
	public String getBillpayTag()
	{
		Class<? extends AbstractFragment> fragmentClass = getFragmentExtra();
		return fragmentClass.getSimpleName();
	}
	
	@Override
	public String getScreenId()
	{
		//replace fragment class with inner abstract fragment
		return "/BillPay/BllPayAbstractWrapperFragment/"+getFragment().getScreenId();
	}

	private AbstractFragment getFragment()
	{	
		// Caching means doOnActivityCreated and getScreenId share one instance. newInstance needs
		// a public no-argument constructor; if it fails, the exception is swallowed and null is
		// returned.
		if (_fragment == null)
		{
			try
			{
				Class<? extends AbstractFragment> fragmentClass = getFragmentExtra();
				_fragment = fragmentClass.newInstance();
			}
			catch (Exception e)
			{
			}
		}
		
		return _fragment;
	}
	
	@Override
	public BillBean getFragmentBillBean()
	{
		// Reports the bill bean held by the wrapper itself, not one taken from the child.
		return getPaymentItemBean();
	}
}
