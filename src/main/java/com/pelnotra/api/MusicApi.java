/*
 * Declares calls against the relative paths rating, search, list and main, each yielding its own
 * typed response. rating has two forms that share the hlang language parameter: one also sends
 * type and message as body fields, the other sends only the language. search and list take the
 * same single q parameter but go to separate paths.
 */
package com.pelnotra.api;

import com.pelnotra.app.data.model.MainResponse;
import com.pelnotra.app.data.model.RatingResponse;
import com.pelnotra.app.data.model.SearchResponse;

import f.a.d_2;

import j.p.b;
import j.p.e_2;
import j.p.l;
import j.p.q;

public interface MusicApi {

    @j.p.d_2
    @l("rating")
    d_2<RatingResponse> postRating(@q("hlang") String lang,
                                 @b("type") int type,
                                 @b("message") String message);

    @e_2("rating")
    d_2<RatingResponse> getRating(@q("hlang") String lang);

    @e_2("search")
    d_2<SearchResponse> search(@q("q") String query);

    @e_2("list")
    d_2<SearchResponse> getList(@q("q") String query);

    /**
     * The language, time and three version numbers travel as query parameters, while the app key
     * goes as the CSTx56 body field.
     */
    @j.p.d_2
    @l("main")
    d_2<MainResponse> postMain(@q("hlang") String lang,
                                @q("time") long time,
                                @q("version") int version,
                                @q("api_version") int apiVersion,
                                @q("device_version") int device_version,
                                @b("CSTx56") String app_key);


}
