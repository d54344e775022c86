package com.cm.astrology.horoscope.data.request

import com.cm.astrology.horoscope.data.HoroscopeInfos
import com.cmcm.horoscope.http.ApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import java.io.IOException

/**
 * Fetches the horoscopes of one day: a JSON object from sign key to that sign's info.
 */
class DailyHoroscopeRequest {

    interface Service {
        @GET("daily")
        fun daily(@Query("date") date: String): Call<ResponseBody>
    }

    private val service: Service by lazy { ApiClient.getInstance().createService("", Service::class.java) }

    fun fetchHoroscope(date: String): Observable<HoroscopeInfos> {
        return Observable.fromCallable {
            val response = service.daily(date).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                throw IOException("horoscope request failed: " + response.code())
            }
            parse(body.string())
        }
    }

    companion object {
        fun parse(json: String): HoroscopeInfos {
            val type = object : TypeToken<HashMap<String, HoroscopeInfos.HoroscopeInfo>>() {}.type
            val map: HashMap<String, HoroscopeInfos.HoroscopeInfo> = Gson().fromJson(json, type) ?: HashMap()
            return HoroscopeInfos(map)
        }
    }
}
