// Stand-in for xUtils 2's RequestParams: the name/value parameters of a request.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /**
     * Body parameters only; xUtils 2 also takes headers, query parameters and files.
     */
    final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[] {name, value});
    }
}
