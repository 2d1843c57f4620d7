/*
 * Declares one call that takes a full URL string and yields an ApiResponse.
 */
package com.pelnotra.api;

import com.pelnotra.app.data.model.ApiResponse;

import f.a.d_2;

import j.p.e_2;
import j.p.t;

public interface InfoApi {

    @e_2
    d_2<ApiResponse> fetchInfo(@t String url);

}
