/*
 * Serializable holder for one itinerary entry, with its fields stored mostly as strings. get_type
 * turns the raw type string into an ItineraryType. The normalized Date fields drive sorting in
 * compareTo and the MM/dd/yy formatting. equals matches entries by type and by account and
 * itinerary ids. A copy constructor duplicates an entry field by field, and Reset nulls every
 * field so a bean can be reused.
 */
package com.elrezo.android.data;

import android.text.format.DateFormat;

import com.elrezo.android.ClientLog;

import java.io.Serializable;
import java.util.Date;

public class ItineraryItemBean implements Comparable<ItineraryItemBean>, Serializable {
	private static final long serialVersionUID = 1L;

	public enum ItineraryType 
	{
		Flight, 
		Hotel, 
		Restaurant, 
		Car,
		Aggregator;

		/**
		 * Delegates to the enum's toString, so it returns the constant's name, for example
		 * "Hotel".
		 */
		public String ToString()
		{
			return this.toString();
		}
	}
	

	/**
	 * Fields down to _imageUrl start as "", while those declared after it start as null. After
	 * Reset, every one of them is null.
	 */
	private String _type = "";
	private String _accountID = "";
	private String _itineraryID = "";
	/**
	 * A Boolean object rather than a primitive: Reset sets it to null, so callers that unbox
	 * get_manual must check for null first.
	 */
	private Boolean _manual = false;
	private String _title = "";
	private String _titleEnd = "";

	/**
	 * The normalized Date and the raw _startDate string are set separately; nothing in this class
	 * derives one from the other.
	 */
	private Date _normalizedStartDate;
	private String _startDate = "";
	private Date _normalizedEndDate;
	private String _endDate = "";
	private String _confirmation = "";
	private String _addressStart = "";
	private String _carrierName = "";
	private String _filghtNumber = "";
	private String _longitude = "";
	private String _latitude = "";
	private String _airportCodeStart = "";
	private String _airportCodeEnd = "";
	private String _status = "";
	private String _classType = "";
	private String _seat = "";
	private String _passengerName = "";
	private String _phone = "";
	private String _addressEnd = "";

	private String _numberOfPersons = "";
	private String _notes = "";
	private String _duration = "";
	private String _aircraft = "";
	private String _imageUrl = "";
	private String _flightDetails;
	private String _flightSpeed;
	private String _flightAtt;
	private String _detailsColor;
	private String _carrierNameEnd;
	private String _longitudeEnd;
	private String _latitudeEnd;
	private String _placeEnd;
	private String _place;
	private String _telephone;
	private String _telephoneEnd;

	private final String LOG_TAG = "ItineraryItemBean";
	private boolean _hasFlightInfo;

	public ItineraryItemBean() {

	}

	/**
	 * Copies references, so both beans share the same Date objects. Changing a Date obtained from
	 * one bean's getter also changes the other bean.
	 */
	public ItineraryItemBean(ItineraryItemBean currentBean) {
		// Copies the raw string rather than calling get_type, so a null or unknown type survives
		// the copy and no error is logged.
		_type = currentBean.getTypeStr();
		_accountID = currentBean.get_accountID();
		_itineraryID = currentBean.get_itineraryID();
		_manual = currentBean.get_manual();
		_title = currentBean.get_title();
		_normalizedStartDate = currentBean.get_normalizedStartDate();
		_startDate = currentBean.get_startDate();
		_normalizedEndDate = currentBean.get_normalizedEndDate();
		_endDate = currentBean.get_endDate();
		_confirmation = currentBean.get_confirmation();
		_addressStart = currentBean.get_addressStart();
		_carrierName = currentBean.get_carrierName();
		_filghtNumber = currentBean.get_filghtNumber();
		_longitude = currentBean.get_longitude();
		_latitude = currentBean.get_latitude();
		_airportCodeStart = currentBean.get_airportCodeStart();
		_airportCodeEnd = currentBean.get_airportCodeEnd();
		_status = currentBean.get_status();
		_classType = currentBean.get_classType();
		_seat = currentBean.get_seat();
		_passengerName = currentBean.get_passengerName();
		_phone = currentBean.get_phone();
		_addressEnd = currentBean.get_addressEnd();

		_numberOfPersons = currentBean.get_numberOfPersons();
		_notes = currentBean.get_notes();
		_duration = currentBean.get_duration();
		_aircraft = currentBean.get_aircraft();
		_imageUrl = currentBean.get_imageUrl();

		_flightDetails = currentBean.getFlightDetails();
		_flightSpeed = currentBean.getFlightSpeed();
		_flightAtt = currentBean.getFlightAtt();
		_detailsColor = currentBean.getDetailsColor();
		_carrierNameEnd = currentBean.getCarrierNameEnd();
		_longitudeEnd = currentBean.getLongitudeEnd();
		_latitudeEnd = currentBean.getLatitudeEnd();
		_placeEnd = currentBean.getPlaceEnd();
		_place = currentBean.getPlace();
		_telephone = currentBean.getTelephone();
		_telephoneEnd = currentBean.getTelephoneEnd();
		_titleEnd = currentBean.getTitleEnd();
		
		_hasFlightInfo = currentBean.isHasFlightInfo();
	}

	public void setType(String type) {
		_type = type;
	}
	
	public String getTypeStr() {
		return _type;
	}

	/**
	 * Compares in lower case, so "FLIGHT" and "flight" both give Flight. Only four names are
	 * mapped: "aggregator", any other unknown string, or null logs an error and returns null.
	 */
	public ItineraryType get_type() {

		ItineraryType itype = null;

		if (_type != null) {
			if (_type.toLowerCase().equals(ItineraryType.Flight.toString().toLowerCase())) {
				itype = ItineraryType.Flight;
			} else if (_type.toLowerCase().equals(ItineraryType.Car.toString().toLowerCase())) {
				itype = ItineraryType.Car;
			} else if (_type.toLowerCase().equals(ItineraryType.Hotel.toString().toLowerCase())) {
				itype = ItineraryType.Hotel;
			} else if (_type.toLowerCase().equals(ItineraryType.Restaurant.toString().toLowerCase())) {
				itype = ItineraryType.Restaurant;
			} else {
				ClientLog.e(LOG_TAG, "Error: unknown type: (" + _type + ")");
			}
		} else
			ClientLog.e(LOG_TAG, "Error: null type");

		return itype;
	}

	public void set_accountID(String accountID) {
		_accountID = accountID;
	}

	public String get_accountID() {
		return _accountID;
	}

	public void set_itineraryID(String itineraryID) {
		_itineraryID = itineraryID;
	}

	public String get_itineraryID() {
		return _itineraryID;
	}

	public void set_manual(Boolean manual) {
		_manual = manual;
	}

	public Boolean get_manual() {
		return _manual;
	}

	public void set_title(String title) {
		_title = title;
	}

	public String get_title() {
		return _title;
	}

	public void set_normalizedStartDate(Date dt) {
		_normalizedStartDate = dt;
	}

	public Date get_normalizedStartDate() {
		return _normalizedStartDate;
	}

	/**
	 * Formats with two-digit month, day and year; for example, 5 March 2024 gives "03/05/24".
	 */
	public CharSequence getFormattedStartDate() {
		return DateFormat.format("MM/dd/yy", this._normalizedStartDate);
	}

	public CharSequence getFormattedEndDate() {
		return DateFormat.format("MM/dd/yy", this._normalizedEndDate);
	}

	public void set_startDate(String startDate) {
		_startDate = startDate;
	}

	public String get_startDate() {
		return _startDate;
	}

	public void set_carrierName(String carrier_name) {
		_carrierName = carrier_name;
	}

	public String get_carrierName() {
		return _carrierName;
	}

	public void set_filghtNumber(String f_number) {
		_filghtNumber = f_number;
	}

	public String get_filghtNumber() {
		return _filghtNumber;
	}

	/**
	 * Sets every field to null and the flight flag to false. Unlike a freshly built bean, the
	 * getters then return null instead of "".
	 */
	public void Reset() {

		_type = null;
		_accountID = null;
		_itineraryID = null; 
		_manual = null;
		_title = null; 

		_normalizedStartDate = null;
		_startDate = null; 
		_normalizedEndDate = null;
		_endDate = null;  
		_confirmation = null;   
		_addressStart = null;
		_carrierName = null;
		_filghtNumber = null;
		_longitude = null;  
		_latitude = null; 
		_airportCodeStart = null; 
		_airportCodeEnd = null;  
		_status = null; 
		_classType = null; 
		_seat = null;  
		_passengerName = null; 
		_phone = null; 
		_addressEnd = null; 

		_numberOfPersons = null; 
		_notes = null; 
		_duration = null; 
		_aircraft = null;  
		_imageUrl = null;	

		_carrierNameEnd = null;
		_longitudeEnd = null;
		_latitudeEnd = null;
		_placeEnd = null;
		_place = null;
		_telephone = null;
		_telephoneEnd = null;
		_titleEnd = null;
		_flightDetails = null;
		_flightSpeed = null;
		_flightAtt = null;
		_detailsColor = null;
		_hasFlightInfo = false;
		
	}

	public void set_confirmation(String confirmation) {
		_confirmation = confirmation;
	}

	public String get_confirmation() {
		return _confirmation;
	}

	public void set_normalizedEndDate(Date dt) {
		_normalizedEndDate = dt;
	}

	public Date get_normalizedEndDate() {
		return _normalizedEndDate;
	}

	public void set_endDate(String endDate) {
		_endDate = endDate;
	}

	public String get_endDate() {
		return _endDate;
	}

	/**
	 * Sorts by normalized start date in ascending order, with undated items after dated ones. For
	 * example, if this item has no date and the other has one, the result is 1, so this item goes
	 * last. Two undated items compare as 0.
	 */
	@Override
	public int compareTo(ItineraryItemBean another) {
		Date thisDate = get_normalizedStartDate();
		Date anotherDate = another.get_normalizedStartDate();

		int res = 0;

		if (thisDate != null && anotherDate != null) {
			res = thisDate.compareTo(anotherDate);
		} else if (thisDate != null || anotherDate != null) 
		{
			if (thisDate == null)
				res = 1;
			else if (anotherDate == null)
				res = -1;
		}

		return res;
	}

	/**
	 * Two items are equal when their types match and either one has a null or empty account id or
	 * itinerary id. Otherwise both ids must be equal. For example, with the same type, ("1", "")
	 * equals ("2", "9"), because one itinerary id is empty.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = false;

		if (o != null) {
			if (o instanceof ItineraryItemBean) {
				ItineraryItemBean item = (ItineraryItemBean) o;
				// Compares the mapped enum values, so two beans whose types are both unknown (both
				// null) count as the same type. Each call to get_type logs an error for such a
				// type.
				if (get_type() == item.get_type()) 
				{
					if (get_accountID() == null || get_accountID().equals(""))
						res = true;
					else if (item.get_accountID() == null || item.get_accountID().equals(""))
						res = true;
					else if (get_itineraryID() == null || get_itineraryID().equals(""))
						res = true;
					else if (item.get_itineraryID() == null ||item.get_itineraryID().equals(""))
						res = true;
					else 
					{

						if (get_accountID().equals(item.get_accountID()))
							if (get_itineraryID().equals(item.get_itineraryID()))
								res = true;
					}
				}
			}
		} 
		else {
			res = false;
		}

		return res;
	}

	public void set_addressStart(String _addressStart) {
		this._addressStart = _addressStart;
	}

	public String get_addressStart() {
		return _addressStart;
	}

	public void set_longitude(String _longitude) {
		this._longitude = _longitude;
	}

	public String get_longitude() {
		return _longitude;
	}

	public void set_latitude(String _latitude) {
		this._latitude = _latitude;
	}

	public String get_latitude() {
		return _latitude;
	}

	public void set_airportCodeStart(String _airportCodeStart) {
		this._airportCodeStart = _airportCodeStart;
	}

	public String get_airportCodeStart() {
		return _airportCodeStart;
	}

	public void set_airportCodeEnd(String _airportCodeEnd) {
		this._airportCodeEnd = _airportCodeEnd;
	}

	public String get_airportCodeEnd() {
		return _airportCodeEnd;
	}

	public void set_status(String _status) {
		this._status = _status;
	}

	public String get_status() {
		return _status;
	}

	public void set_classType(String _classType) {
		this._classType = _classType;
	}

	public String get_classType() {
		return _classType;
	}

	public void set_seat(String _seat) {
		this._seat = _seat;
	}

	public String get_seat() {
		return _seat;
	}

	public void set_passengerName(String _passengerName) {
		this._passengerName = _passengerName;
	}

	public String get_passengerName() {
		return _passengerName;
	}

	public void set_phone(String _phone) {
		this._phone = _phone;
	}

	public String get_phone() {
		return _phone;
	}

	public void set_addressEnd(String _addressEnd) {
		this._addressEnd = _addressEnd;
	}

	public String get_addressEnd() {
		return _addressEnd;
	}

	public void set_numberOfPersons(String _numberOfPersons) {
		this._numberOfPersons = _numberOfPersons;
	}

	public String get_numberOfPersons() {
		return _numberOfPersons;
	}

	public void set_notes(String _notes) {
		this._notes = _notes;
	}

	public String get_notes() {
		return _notes;
	}

	public void set_duration(String _duration) {
		this._duration = _duration;
	}

	public String get_duration() {
		return _duration;
	}

	public void set_aircraft(String _aircraft) {
		this._aircraft = _aircraft;
	}

	public String get_aircraft() {
		return _aircraft;
	}

	public void set_imageUrl(String _imageUrl) {
		this._imageUrl = _imageUrl;
	}

	public String get_imageUrl() {
		return _imageUrl;
	}

	public void setFlightDetails(String _flightDetails) {
		this._flightDetails = _flightDetails;
	}

	public String getFlightDetails() {
		return _flightDetails;
	}

	public void setFlightSpeed(String flightSpeed) {
		this._flightSpeed = flightSpeed;
	}

	public String getFlightSpeed() {
		return _flightSpeed;
	}

	public void setFlightAtt(String flightAtt) {
		this._flightAtt = flightAtt;
	}

	public String getFlightAtt() {
		return _flightAtt;
	}

	public void setDetailsColor(String detailsColor) {
		this._detailsColor = detailsColor;
	}

	public String getDetailsColor() {
		return _detailsColor;
	}

	public void setCarrierNameEnd(String carrierNameEnd) {
		this._carrierNameEnd = carrierNameEnd;
	}

	public String getCarrierNameEnd() {
		return _carrierNameEnd;
	}

	public void setLongitudeEnd(String longitudeEnd) {
		this._longitudeEnd = longitudeEnd;
	}

	public String getLongitudeEnd() {
		return _longitudeEnd;
	}

	public void setLatitudeEnd(String latitudeEnd) {
		this._latitudeEnd = latitudeEnd;
	}

	public String getLatitudeEnd() {
		return _latitudeEnd;
	}

	public void setPlaceEnd(String placeEnd) {
		this._placeEnd = placeEnd;
	}

	public String getPlaceEnd() {
		return _placeEnd;
	}

	public void setPlace(String place) {
		this._place = place;
	}

	public String getPlace() {
		return _place;
	}
	public void setTelephone(String telephone) {
		this._telephone = telephone;
	}
	public String getTelephone() {
		return _telephone;
	}
	public void setTelephoneEnd(String telephoneEnd) {
		this._telephoneEnd = telephoneEnd;
	}
	public String getTelephoneEnd() {
		return _telephoneEnd;
	}
	
	public void setTitleEnd(String titleEnd) {
		this._titleEnd = titleEnd;
	}
	public String getTitleEnd() {
		return _titleEnd;
	}

	/**
	 * A primitive flag, so Reset puts it back to false rather than null.
	 */
	public void setHasFlightInfo(boolean _hasFlightInfo) {
		this._hasFlightInfo = _hasFlightInfo;
	}

	public boolean isHasFlightInfo() {
		return _hasFlightInfo;
	}


}
