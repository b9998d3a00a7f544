/*
 * Holds one place's address parts and builds readable address strings from them. An instance is
 * filled from a Baidu BDLocation, from a slash-separated string, or by setting the public fields
 * directly, and toLocation writes the slash form back out. Each description method picks its
 * layout from locale: a null locale or the language "zh" joins parts from province downward with
 * no separators, while any other language lists parts from the most specific outward with commas.
 * When the assembled text is empty, each description method returns the raw address field instead.
 */
package com.dalterex.app.core.libs.maps.localtion;

import com.baidu.location.BDLocation;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.dalterex.libs.comnutils.utils.StringUtils;
import com.dalterex.libs.comnutils.utils.VLog;

import java.util.List;
import java.util.Locale;

/**
 * 定位信息
 */
public class Locinfo {
	/**
	 * Used by getShortPosition in the zh layout, between the province and city text and the street
	 * or district.
	 */
	public final static String OMIT_TAG = "·";
	public final static String OMIT_BIG_TAG = "·";
	/**
	 * Set only by the BDLocation constructor, and tagged BD09LL there; the other constructors
	 * leave it null.
	 */
	public VLatlng latlng;
	/**
	 * Read by isAddressValid, and used by every description method as the fallback when its
	 * assembled text is empty.
	 */
	public String address = "";
	public String country = "";
	public String postal_code = "";
	public String province = "";
	public String city = "";
	public int cityCode;
	public String district = "";
	public List<String> business;
	public String street = "";
	public String street_number = "";
	public List<String> poiname;

	/**
	 * A null locale is handled the same as the language "zh" by every description method.
	 */
	public Locale locale; // 语系

	public Locinfo() {

	}
	
	public Locinfo(BDLocation location){
		// A null location leaves every string field at its "" initial value and latlng at null.
		if(location == null)return;
		latlng = new VLatlng(location.getLatitude(), location.getLongitude(), VLatlng.BD09LL);
		address = location.getAddrStr();
		province = location.getProvince();
		city = location.getCity();
		district = location.getDistrict();
		street = location.getStreet();
		street_number = location.getStreetNumber();
	}
	
	/**
	 * 传入字符串地址，"/"分割
	 * 
	 * @param address
	 */
	public Locinfo(String address) {
		try {
			// For "P/C/D/S/N", province is P, city C, district D, street S and street_number N,
			// and address becomes "PCDSN" once the slashes are removed.
			String[] arr = address.split("/");
			this.address = address.replace("/", "");

			// With fewer than three parts, an index exception is caught below, and the fields set
			// before it stay: "P/C" gives address "PC", province "P", city "C" and district "". A
			// null argument also ends in the catch.
			this.province = arr[0];
			this.city = arr[1];
			this.district = arr[2];
			if (arr.length > 3) {
				this.street = arr[3];
			}
			if (arr.length > 4) {
				this.street_number = arr[4];
			}
		} catch (Exception e) {
			VLog.v("Locinfo", "create location exception: " + address);
		}
	}

	public boolean isAddressValid() {
		// Looks only at the address field, not at the province, city or other parts.
		return !StringUtils.isEmpty(address);
	}

	/**
	 * 获取完整地址描述
	 */
	public String getAddress() {
		String lang = "zh";
		lang = locale == null ? lang : locale.getLanguage();
		String address = "";
		// zh example: province "P", city "P", district "D", street "S" gives "PDS", because a city
		// equal to the province is skipped. Null parts are skipped, but empty ones add nothing
		// anyway.
		if (lang.equals("zh")) {
			if(this.province != null)
			address = this.province;
			if (!StringUtils.isEqual(city, this.province)&& city != null)
				address += city;
			
			if(district!=null)
			address +=  district ;
			if(street!=null)
			address += street;
			if(street_number!=null)
			address += street_number;
		} else {
			// Example: number "5", street "Main", district "D", city "C", province "P", country
			// "X" gives "5 Main, D, C, P, X".
			if (!StringUtils.isEmpty(street_number))
				address = street_number + " ";
			if (!StringUtils.isEmpty(street))
				address += street;
			if (!StringUtils.isEmpty(district))
				address += (StringUtils.isEmpty(address) ? "" : ", ") + district;
			if (!StringUtils.isEmpty(city))
				address += (StringUtils.isEmpty(address) ? "" : ", ") + city;

			if (!StringUtils.isEqual(city, this.province)
					&& !StringUtils.isEmpty(this.province)) {
				if (StringUtils.isEmpty(address))
					address = this.province;
				else
					address += ", " + this.province;
			}
			if (!StringUtils.isEmpty(country))
				address += ", " + country;
		}
		if (StringUtils.isEmpty(address)) {
			address = this.address;
		}
		return address;
	}

	/**
	 * Same two layouts as getAddress, cut to province and city, plus country outside zh: for city
	 * "C", province "P" and country "X" the result is "C, P, X".
	 */
	public String getRoughDesc() {
		String lang = "zh";
		lang = locale == null ? lang : locale.getLanguage();
		String address = "";
		if (lang.equals("zh")) {
			if(this.province != null)
				address = this.province;
			if (!StringUtils.isEqual(city, this.province) && city != null) {
				if (StringUtils.isEmpty(address))
					address = city;
				else
					address += city;
			}
		} else {
			if (!StringUtils.isEmpty(city))
				address = city;
			if (!StringUtils.isEqual(city, this.province)
					&& !StringUtils.isEmpty(this.province)) {
				if (StringUtils.isEmpty(address))
					address = this.province;
				else
					address += ", " + this.province;
			}
			if (!StringUtils.isEmpty(country))
				address += ", " + country;
		}
		if (StringUtils.isEmpty(address)) {
			address = this.address;
		}
		return address;
	}

	/**
	 * The caller picks the separator. In zh, province "P" and city "C" with " " give "P C";
	 * otherwise the text is built outward, so country "X" is included too and the result is "C P
	 * X".
	 */
	public String getProvinceAndCityAdress(String separate) {
		String lang = "zh";
		lang = locale == null ? lang : locale.getLanguage();
		String address = "";

		if (lang.equals("zh")) {
			if(this.province != null)
			address = this.province;
			if (!StringUtils.isEqual(city, this.province)
					&& !StringUtils.isEmpty(city))
				address += separate  + city ;
		} else {
			if(!StringUtils.isEmpty(country))
				address =  country ;
			if(!StringUtils.isEmpty(this.province))
				address = StringUtils.isEmpty(address) ? this.province : this.province + separate + address;
			if (!StringUtils.isEqual(city, this.province)
					&& !StringUtils.isEmpty(city)) {
				address = city + separate + address;
			}
		}
		if (StringUtils.isEmpty(address)) {
			address = this.address;
		}
		return address;
	}

	/**
	 * 获取简短的地址描述
	 * 
	 * @param deepth
	 * @param separate
	 */
	public String getShortAdress(int deepth, String separate) {
		// deepth is the number of parts to include. Each part that is present adds one to deepthN,
		// and the text is returned as soon as deepthN reaches deepth, so a deepth of 0 or less
		// returns after the first part that is present.
		String lang = "zh";
		lang = locale == null ? lang : locale.getLanguage();

		String address = "";

		int deepthN = 0;

		if (lang.equals("zh")) {
			// A non-null but empty province still counts as one level here, unlike the isEmpty
			// checks on the other parts.
			if (province != null) {
				deepthN++;
				address = this.province;
				if (deepthN >= deepth) {
					return address;
				}
			}

			// Example with deepth 2 and separator "-": province "P" and city "C" return "P-C"
			// before district is looked at.
			if (!StringUtils.isEqual(city, this.province)
					&& !StringUtils.isEmpty(city)) {
				deepthN++;
				address += separate  + city ;
				if (deepthN >= deepth) {
					return address;
				}
			}

			if (!StringUtils.isEmpty(district)) {
				deepthN++;
				address += separate + district;
				if (deepthN >= deepth) {
					return address;
				}
			}

			if (!StringUtils.isEmpty(street)) {
				deepthN++;
				address += separate + street;
				if (deepthN >= deepth) {
					return address;
				}
			}
		} else {
			// Outside zh the text starts at country and each finer part is put in front: deepth 2
			// with country "X" and province "P" returns "P, X".
			if (!StringUtils.isEmpty(country)) {
				deepthN++;
				address = country;
				if (deepthN >= deepth) {
					return address;
				}
			}
			if (!StringUtils.isEmpty(this.province)) {
				deepthN++;
				address = StringUtils.isEmpty(address) ? this.province : this.province + ", " + address;
				if (deepthN >= deepth) {
					return address;
				}
			}
			if (!StringUtils.isEqual(city, this.province)
					&& !StringUtils.isEmpty(city)) {
				deepthN++;
				address = city + ", " + address;
				if (deepthN >= deepth) {
					return address;
				}
			}
			if (!StringUtils.isEmpty(district)) {
				deepthN++;
				address = district + ", " + address;
				if (deepthN >= deepth) {
					return address;
				}
			}
			if (!StringUtils.isEmpty(street)) {
				deepthN++;
				address = street + ", " + address;
				if (deepthN >= deepth) {
					return address;
				}
			}
		}

		if (StringUtils.isEmpty(address)) {
			address = this.address;
		}
		return address;
	}

	/**
	 * 获取简短的位置
	 */
	public String getShortPosition() {
		// Like getAddress, but it keeps only the street, or the district if there is no street,
		// and outside zh it drops street_number.
		String lang = "zh";
		lang = locale == null ? lang : locale.getLanguage();
		String address = "";

		if (lang.equals("zh")) {
			if (this.province != null)
				address = this.province;
			if (!StringUtils.isEqual(city, this.province) && city != null)
				address += city;
			
			if (!StringUtils.isEmpty(this.street))
				address += OMIT_TAG + this.street;
			else if(!StringUtils.isEmpty(this.district))
				address += OMIT_TAG + this.district;
			
		} else {
			
			if (!StringUtils.isEmpty(this.street))
				address =  this.street;
			else if(!StringUtils.isEmpty(this.district))
				address =  this.district;
			if (!StringUtils.isEmpty(city))
				address += (StringUtils.isEmpty(address) ? "" : ", ") + city;
			
			
			if (!StringUtils.isEqual(city, this.province)
					&& !StringUtils.isEmpty(this.province) ) {

				if (StringUtils.isEmpty(address))
					address = this.province;
				else
					address += ", " + this.province;
			}
			if (!StringUtils.isEmpty(country))
				address += ", " + country;
		}
		if (StringUtils.isEmpty(address)) {
			address = this.address;
		}
		return address;
	}

	public String toLocation() {
		// The reverse of the string constructor: null parts become empty, so every slash is always
		// present, and an all-null instance gives "////".
		String fmtStr = "{province}/{city}/{district}/{street}/{street_number}";
		fmtStr = fmtStr.replace("{province}",
				this.province == null ? "" : this.province);
		fmtStr = fmtStr.replace("{city}", this.city == null ? "" : this.city);
		fmtStr = fmtStr.replace("{district}",
				this.district == null ? "" : this.district);
		fmtStr = fmtStr.replace("{street}",
				this.street == null ? "" : this.street);
		fmtStr = fmtStr.replace("{street_number}",
				this.street_number == null ? "" : this.street_number);
		return fmtStr;
	}

	public boolean isLocationValid() {
		String loc = toLocation();
		// An empty instance gives "////", which is 4 characters, so the parts must add at least 2
		// characters: province "AB" alone gives "AB////", which is 6 characters, and true.
		if (loc.length() > 5) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "Locinfo [latLng=" + this.latlng + ", address=" + address
				+ ", province=" + province + ", city=" + city + ", cityCode="
				+ cityCode + ", district=" + district + ", business="
				+ business + ", street=" + street + ", street_number="
				+ street_number + "]";
	}
}
