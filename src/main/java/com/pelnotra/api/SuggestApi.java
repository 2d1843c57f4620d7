/*
 * Declares one call to the complete/search path that sends client, language, ds and query strings
 * as the client, hl, ds and q parameters.
 */
package com.pelnotra.api;

import f.a.d_2;

import g.d0;

import j.p.e_2;
import j.p.q;

public interface SuggestApi {

    @e_2("complete/search")
    d_2<d0> completeSearch(@q("client") String client,
                                 @q("hl") String lang,
                                 @q("ds") String ds,
                                 @q("q") String query);



}
