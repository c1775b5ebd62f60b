/*
 * Retrofit service interface listing the app's server calls. Each method POSTs its first argument
 * as the request body to a fixed path. Retrofit parses the reply into the Callback's type and
 * delivers it asynchronously, which is why every method returns void.
 */
package com.garbevan.codewords;

import com.garbevan.codewords.dbClasses.CodewordsSaveNameInfo;
import com.garbevan.codewords.dbClasses.RatingInfo;
import com.garbevan.codewords.dbClasses.RatingResult;
import com.garbevan.codewords.dbClasses.RegisterInfoScanword;
import com.garbevan.codewords.dbClasses.RegisterResultScanword;
import com.garbevan.codewords.dbClasses.ScanwordSocialInfo;
import com.garbevan.codewords.dbClasses.SimpleInfo;
import com.garbevan.codewords.dbClasses.SimpleResult;
import com.garbevan.codewords.dbClasses.TournamentInfoCodeword;
import com.garbevan.codewords.dbClasses.TournamentResult;
import com.garbevan.codewords.dbClasses.WriteToUsInfo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface AppsService {

    @POST("/codewordssocial/")
    void CodewordsSocial(@Body ScanwordSocialInfo social, Callback<SimpleResult> result);

    @POST("/codewordusername/")
    void CodewordsSaveRatingName(@Body CodewordsSaveNameInfo getRatingInfo, Callback<SimpleResult> result);

    @POST("/codewordregister/")
    void CodewordRegister(@Body RegisterInfoScanword info, Callback<RegisterResultScanword> result);

    /**
     * Reading and saving ratings take the same RatingInfo body but use different paths. Reading
     * returns a RatingResult, while saving returns only a SimpleResult.
     */
    @POST("/codewordsratings/")
    void GetRatingsCodeword(@Body RatingInfo getRatingInfo, Callback<RatingResult> result);
    @POST("/saveinfocodewords/")
    void SaveRatingCodeword(@Body RatingInfo getRatingInfo, Callback<SimpleResult> result);

    /**
     * Posts a TournamentInfoCodeword and receives a TournamentResult in the callback.
     */
    @POST("/codewordtournament/")
    void GetSetCodewordTournament(@Body TournamentInfoCodeword tournamentInfo, Callback<TournamentResult> result);

    @POST("/codewordsociallogout/")
    void CodewordSocialLogout(@Body SimpleInfo simpleInfo, Callback<SimpleResult> result);

    /**
     * Sends a WriteToUsInfo body and returns a SimpleResult, like most calls here.
     */
    @POST("/writetous/")
    void WriteToUs(@Body WriteToUsInfo writeToUsInfo, Callback<SimpleResult> result);
}
