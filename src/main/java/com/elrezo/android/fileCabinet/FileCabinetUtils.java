/*
 * Reads the file cabinet user-status string out of marketing data and maps it to a UserStatus. The
 * result is UNKNOWN when the marketing bean, its file cabinet bean or the status string is null.
 * Each boolean helper calls getUserStatus and compares the result with one constant. The activity
 * parameter is passed along but never read.
 */
package com.elrezo.android.fileCabinet;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.marketing.MarketingDataBean;

public class FileCabinetUtils {

	public static UserStatus getUserStatus(AbstractActivity activity, MarketingDataBean marketingDataBean) {

		UserStatus ret = UserStatus.UNKNOWN;
	
		if(marketingDataBean != null) {
			
			FileCabinetBean fileCabinetBean = marketingDataBean.getFileCabinetBean();
			
			if(fileCabinetBean != null) {
				
				String fileCabinetBeanContent = fileCabinetBean.getUserStatus();
				
				if(fileCabinetBeanContent != null) {
					
					// An unmatched string also yields UNKNOWN, because getUserStatusByName falls
					// back to it.
					ret = UserStatus.getUserStatusByName(fileCabinetBeanContent);
				}
			}
		}
		
		return ret;
	}
	
	public static boolean userJoinedFileCabinet(AbstractActivity activity, MarketingDataBean marketingDataBean) {
		
		UserStatus userStatus = FileCabinetUtils.getUserStatus(activity, marketingDataBean);
		// Calling equals on the result is safe, since getUserStatus returns UNKNOWN rather than
		// null.
		return userStatus.equals(UserStatus.USER_JOINED);
	}
	
	public static boolean userShouldOfferFileCabinet(AbstractActivity activity, MarketingDataBean marketingDataBean) {
		
		UserStatus userStatus = FileCabinetUtils.getUserStatus(activity, marketingDataBean);
		return userStatus.equals(UserStatus.SHOULD_OFFER);
	}
	
	public static boolean userDeclinedFileCabinet(AbstractActivity activity, MarketingDataBean marketingDataBean) {
		
		UserStatus userStatus = FileCabinetUtils.getUserStatus(activity, marketingDataBean);
		return userStatus.equals(UserStatus.USER_DECLINED);
	}
	
	public static boolean userStatusUnknown(AbstractActivity activity, MarketingDataBean marketingDataBean) {
		
		UserStatus userStatus = FileCabinetUtils.getUserStatus(activity, marketingDataBean);
		// This returns true for any null input along the chain and for any status string that
		// matches no name.
		return userStatus.equals(UserStatus.UNKNOWN);
	}
	
}
