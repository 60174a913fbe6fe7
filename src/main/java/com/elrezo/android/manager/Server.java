/*
 * Lists the backend environments the app can target, each holding one base URL for the common API
 * and one for reporting; most entries use the same URL for both. getServerByName turns a stored
 * name into a constant.
 */
package com.elrezo.android.manager;

public enum Server {
	
	STAGING("https://staging.service.example", "https://staging.service.example"),
	PRODUCTION("https://app.service.example", "https://reports.service.example"),
	DEV("http://192.168.15.3:8888","http://192.168.15.3:8888"),
	ELHANAN("http://192.168.10.126:8888","http://192.168.10.126:8888"),
	NIR("http://192.168.10.104:8888","http://192.168.10.104:8888"),
	EGOR("http://192.168.10.187:8888","http://192.168.10.187:8888"),
	ROI_ZAIG("http://192.168.10.148:8888","http://192.168.10.148:8888"),
	ASAF_BRILL("http://192.168.10.110:8888","http://192.168.10.110:8888"),
	GILAT("http://192.168.10.101:8888","http://192.168.10.101:8888"),
	RAN("http://workstation.example:8888","http://workstation.example:8888"),
	LIRON_MATITIYAHU("http://192.168.10.112:8888","http://192.168.10.112:8888"),
	ISRAEL_CHERNYAK("http://192.168.10.144:8888","http://192.168.10.144:8888"),
	ASAF_770("http://192.168.10.138:8888","http://192.168.10.138:8888"),
	YARON("http://192.168.10.167:8888","http://192.168.10.167:8888"),
	LIRON_EMANUEL("http://203.0.113.74:8888","http://203.0.113.74:8888"),
	MICKY("http://192.168.10.124:8888", "http://192.168.10.124:8888"),
	CHRIS_DIETSCH("http://192.168.150.108:8888", "http://192.168.150.108:8888"),
	ISRAEL_SINANIEV("http://192.168.10.121:8888", "http://192.168.10.121:8888"),
	DAN("http://192.168.10.159:8888", "http://192.168.10.159:8888"),
	DENIS("http://192.168.10.143:8888", "http://192.168.10.143:8888"),
	RAN_LARON("http://192.168.150.177:8888", "http://192.168.150.177:8888"),
	CHRIS("http://192.168.150.108:8888", "http://192.168.150.108:8888"),
	OMER("http://192.168.150.111:8888", "http://192.168.150.111:8888"),
	YARON_H("http://192.168.10.179:8899", "http://192.168.10.179:8899"),
	OTHER("http://[IP]:8888","http://[IP]:8888");


	/**
	 * Changeable through the setters below. Each enum constant is a single shared instance, so a
	 * change is seen by all code using that constant for the rest of the process.
	 */
	String commonServer;
	String reportingServer;

	Server(String commonServer, String reportingServer) {
		this.commonServer = commonServer;
		this.reportingServer = reportingServer;
	}

	public String getCommonServer() {
		return commonServer;
	}

	public void setCommonServer(String commonServer) {
		this.commonServer = commonServer;
	}

	public String getReportingServer() {
		return reportingServer;
	}

	public void setReportingServer(String reportingServer) {
		this.reportingServer = reportingServer;
	}

	/**
	 * Finds a constant by its exact, case-sensitive name; an unknown or null name gives
	 * PRODUCTION. Example: "STAGING" gives STAGING, while "staging" gives PRODUCTION. Constant
	 * names are unique, so at most one entry matches even though the loop does not stop early.
	 */
	public static Server getServerByName(String name)
	{
	    Server ret = PRODUCTION;
	    final Server[] values = values();
	    for (Server server : values) {
	    	if (server.name().equals(name)) {
	    		ret = server;
	    	}
	    }
	    
	    return ret;
	}

}
