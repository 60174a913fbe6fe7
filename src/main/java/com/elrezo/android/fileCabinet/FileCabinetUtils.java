package com.elrezo.android.fileCabinet;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.check.marketing.MarketingDataBean;

public class FileCabinetUtils {

	public static UserStatus getUserStatus(AbstractActivity activity, MarketingDataBean marketingBeansUtil) {

		UserStatus ret = UserStatus.UNKNOWN;
	
		if(marketingBeansUtil != null) {
			
			FileCabinetBean fileCabinetBean = marketingBeansUtil.getFileCabinetBean();
			
			if(fileCabinetBean != null) {
				
				String fileCabinetBeanContent = fileCabinetBean.getUserStatus();
				
				if(fileCabinetBeanContent != null) {
					
					ret = UserStatus.getUserStatusByName(fileCabinetBeanContent);
				}
			}
		}
		
		return ret;
	}
	
	public static boolean userJoinedFileCabinet(AbstractActivity activity, MarketingDataBean marketingBeansUtil) {
		
		UserStatus userStatus = FileCabinetUtils.getUserStatus(activity, marketingBeansUtil);
		return userStatus.equals(UserStatus.USER_JOINED);
	}
	
	public static boolean userShouldOfferFileCabinet(AbstractActivity activity, MarketingDataBean marketingBeansUtil) {
		
		UserStatus userStatus = FileCabinetUtils.getUserStatus(activity, marketingBeansUtil);
		return userStatus.equals(UserStatus.SHOULD_OFFER);
	}
	
	public static boolean userDeclinedFileCabinet(AbstractActivity activity, MarketingDataBean marketingBeansUtil) {
		
		UserStatus userStatus = FileCabinetUtils.getUserStatus(activity, marketingBeansUtil);
		return userStatus.equals(UserStatus.USER_DECLINED);
	}
	
	public static boolean userStatusUnknown(AbstractActivity activity, MarketingDataBean marketingBeansUtil) {
		
		UserStatus userStatus = FileCabinetUtils.getUserStatus(activity, marketingBeansUtil);
		return userStatus.equals(UserStatus.UNKNOWN);
	}
	
}
