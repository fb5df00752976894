/*
 * A path param whose value is a pair of integers; valueToString writes it into the path.
 */
package com.dravizo.studentlifemobileapi.resource.request.param;

import com.dravizo.utils.tuple.Tuple2NN;

/**
 * Path parameter for the range of the list elements to read: the indexes of the first and of the
 * last element (both inclusive, the first element is 1), sent as "start-end", e.g. "1-20".
 */
public class HTTPRequestPathIntegerRangeParam extends AbstractHTTPRequestPathParam<Tuple2NN<Integer, Integer>> {

	public HTTPRequestPathIntegerRangeParam() {
		super();
	}

	@Override
	protected String valueToString(Tuple2NN<Integer, Integer> value) {
		// Joins the two ends with a dash, so the pair (21, 40) becomes "21-40".
		return value.get1() + "-" + value.get2();
	}
}
