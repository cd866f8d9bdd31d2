// Stand-in for Baidu search SDK's PoiDetailResult: the stand-in's search has no detail requests,
// so none is ever made.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
