package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.model.VKCitiesArray;
import com.vk.sdk.api.model.VKCountriesArray;

/**
 * Group of methods to get information about what is in the VK database .
 */
public class VKApiDatabase extends VKApiBase {
	@Override
	protected String getMethodsGroup() {
		// Group string for the two requests below, whose names carry no prefix.
		return "database";
	}

	/**
	 * Returns a list of cities. If <var>country_id</var> is set, the method returns a list of the country's cities. If <var>q</var> is set, the method returns a list of cities matching the query.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.COUNTRY_ID — country ID</li>
	 * <li>VKApiConst.REGION_ID — region/province/district ID</li>
	 * <li>VKApiConst.Q — name search query</li>
	 * <li>VKApiConst.NEED_ALL — '1' — to return a full list of cities, '0' — to return a list of main cities (default '0').</li>
	 * <li>VKApiConst.OFFSET — <var>offset</var> required to select a certain subset of search results</li>
	 * <li>VKApiConst.COUNT — number of results to return</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getCities(VKParameters parameters) {
		// Unlike the board writes, both database calls name a model class, so the reply arrives
		// typed, here as VKCitiesArray.
		return prepareRequest("getCities", parameters, VKCitiesArray.class);
	}

	/**
	 * Returns a list of countries.<br/>
	 * <br/>
	 * Parameters:
	 * <ul>
	 * <li>VKApiConst.NEED_ALL — '1' — to return a full list of all countries, '0' — to return a list of countries near the current user's country (default '0').</li>
	 * <li>VKApiConst.CODE — an ISO 3166-1 alpha-2 country code. If specified, the country matching this code is returned. The <var>code</var> parameter overrides the <var>need_all</var> parameter.</li>
	 * <li>VKApiConst.OFFSET — <var>offset</var> required to select a certain subset of results</li>
	 * <li>VKApiConst.COUNT — number of countries to return</li>
	 * </ul> *
	 */
	@SuppressWarnings("javadoc")
	public VKRequest getCountries(VKParameters parameters) {
		// Countries are read as VKCountriesArray, and the parameters pass through unchanged.
		return prepareRequest("getCountries", parameters, VKCountriesArray.class);
	}

}
