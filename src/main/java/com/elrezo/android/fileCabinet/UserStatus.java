/*
 * Defines the file cabinet user states, each returning the exact string that getUserStatusByName
 * matches to turn a status string back into a constant.
 */
package com.elrezo.android.fileCabinet;

public enum UserStatus {

	SHOULD_OFFER {
		
		@Override
		public String getName() {
			return "ShouldOffer";
		}
	},
	
	USER_DECLINED {
		
		@Override
		public String getName() {
			return "UserDeclined";
		}
	},
	
	USER_JOINED {
		
		@Override
		public String getName() {
			return "UserJoined";
		}
	},
	
	UNKNOWN {
		
		@Override
		public String getName() {
			
			return "";
		}
	};
	
	
	public abstract String getName();
	
	public static UserStatus getUserStatusByName(String name) {
		
		UserStatus ret = UserStatus.UNKNOWN;
		
		// Every value is checked with no early exit. The match is case-sensitive, so "userjoined"
		// or a null name returns UNKNOWN.
		for(UserStatus userStatus : UserStatus.values()) {
			
			if(userStatus.getName().equals(name)) {
				
				ret = userStatus;
			}
		}
		
		return ret;
	}
}
