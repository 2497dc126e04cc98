// Stand-in for xUtils 2 (com.lidroid.xutils), written for this project.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Body parameters of a request, sent as multipart/form-data: strings and files. */
public class RequestParams {

    final List<Map.Entry<String, String>> strings = new ArrayList<Map.Entry<String, String>>();
    final List<Map.Entry<String, File>> files = new ArrayList<Map.Entry<String, File>>();

    public void addBodyParameter(String name, String value) {
        strings.add(new AbstractMap.SimpleImmutableEntry<String, String>(name, value));
    }

    public void addBodyParameter(String name, File file) {
        files.add(new AbstractMap.SimpleImmutableEntry<String, File>(name, file));
    }
}
