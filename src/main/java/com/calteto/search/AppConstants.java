/*
 * Holds the app's shared constants: integer indexes for category and genre choices, tab labels and
 * identifiers, key names for station, song and search data, list sizes, and builders for web API
 * request URLs. Every builder that takes text passes it through getEncodedURL, which trims and
 * UTF-8 URL-encodes it, and then joins it with fixed query parameters. Six of the ten builders
 * also append Partner_Token as partner_token. All fields are static final, so the class holds no
 * mutable state.
 */
package com.calteto.search;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppConstants 
{
	
	/*** Common variables ***/
			
	public static final int Local_Click	= 0;
	/**
	 * With Local_Click, these indexes run from 0 to 4 in the same order as the tree_ labels listed
	 * below.
	 */
	public static final int Music_Click	= 1;
	public static final int Talk_Click	= 2;
	public static final int Recent_Click	= 3;
	public static final int SearchArtist_Click	= 4;
	
// 	Share Tags
	
	public static final String tree_LocalR = "Local Radio"; 
	public static final String tree_Music = "Music";
	public static final String tree_Talk = "Talk";
	public static final String tree_Recent = "Recents";
	public static final String tree_SearchByArtist = "Search by artist";
	
	public final static String MusicMainListClick = "MusicSub";
	public final static String TalkMainListClick = "TalkSub";	
	public final static String MusicTalkClick = "MusicTalk";
	
	public static final String TabName_Station	= "Browse";
	public static final String TabName_Favourite	= "Favourites";
	public static final String TabName_Recommendation	= "Related";
	
	/**
	 * These identifiers are separate from the TabName_ display texts, so a tab label can change
	 * without changing the identifier.
	 */
	public static final String id_StationTab = "StationTab_identifier";
	public static final String id_FavouriteTab = "FavouriteTab_identifier";
	public static final String id_RecommendationTab = "RecommendationTab_identifier";
	public static final String id_RecentTab = "RecentsTab_identifier";
	
//	 Local Station data
	
	public static final String LR_KeyItem = "station";
	/**
	 * Several groups reuse the same key text: LR_KeyItem, MTSearch_KEY_ITEM, SPA_KeyItem,
	 * SearchMain_KeyItem and SA_station are all "station", and station_id and callsign also repeat
	 * across groups.
	 */
	public static final String LR_Status = "status";
	public static final String LR_StationID = "station_id";
	public static final String LR_Language = "language";
	public static final String LR_Encoding = "encoding";
	public static final String LR_Band = "band";
	public static final String LR_ZipCode = "zipcode";
	public static final String LR_Callsign = "callsign";
	public static final String LR_Dial = "dial";
	public static final String LR_Country = "country";
	public static final String LR_State = "state";
	public static final String LR_City = "city";
	public static final String LR_Slogan = "slogan";
	public static final String LR_Description = "description";
	public static final String LR_ImageURL = "imageurl";
	public static final String LR_WebSiteURL = "websiteurl";
	public static final String LR_Email = "email";
	public static final String LR_Phone = "phone";
	public static final String LR_Address1 = "address1";
	public static final String LR_Address2 = "address2";
	public static final String LR_Genre = "genre";
	
//	 Music Station data

	public static final String MTSearch_KEY_ITEM = "station";
	public static final String MTSearch_StationID = "station_id";
	public static final String MTSearch_CallSign = "callsign";
	public static final String MTSearch_Country = "country";
	public static final String MTSearch_UberGenre = "ubergenre";
	public static final String MTSearch_SubGenre = "subgenre";

	public static final String MTStationSearchGenre = "MusicTalkGenre";
	
	/**
	 * Sent as page_size by getSearchByNGC_API, so it also sets how far the offset must move for
	 * each page.
	 */
	public static final int MTListPageSize = 20;
	
	//	 Search Artist data
	
	public static final String SA_KeyItem = "artist";
	public static final String SA_station = "station";
	
	/**
	 * Sent as page_size by getSearchByArtistAPI, which caps each autocomplete result at five
	 * entries.
	 */
	public static final int SA_AutoCompleteListSize = 5;
	//	 Currently Playing Song data
	
	public static final String SPA_SongListId = "songlist_id";
	public static final String SPA_KeyItem = "station";
	public static final String SPA_CallSign = "callsign";
	public static final String SPA_SongTitle = "songtitle";
	public static final String SPA_SongArtist = "songartist";
	public static final String SPA_SongStamp = "songstamp";
	public static final String SPA_SongControlId = "songcontrol_id";

//	 Stream Station data

	public static final String SS_KeyItem = "stations";
	public static final String SS_WebsiteURL = "websiteurl";
	public static final String SS_Encoding = "encoding";
	public static final String SS_Callsign = "callsign";
	public static final String SS_StreamURL = "url";
	
//	 Song on now Data
	
	public static final String SCPS_OnNow_KeyItem = "onnow";
	/**
	 * The key text says seconds, so a value read under it is a count of seconds until the current
	 * event expires.
	 */
	public static final String SCPS_OnNow_EventTime = "event_expires_seconds";
	
	public static final String SCPS_KeyItem = "event";
	public static final String SCPS_Artist = "artist";
	public static final String SCPS_Song = "title";
	
//	 Cross Platform Song list
	
	public static final String CPSL_Events = "events";
	public static final String CPSL_KeyItem = "event";
	public static final String CPSL_Artist = "artist";
	public static final String CPSL_Song = "title";
	public static final String CPSL_CallSign = "callsign";
	
//	 Main Screen Search Data
	
	public static final String SearchMain_KeyItem = "station";
	public static final String SearchMain_Artist 		= "artist";
	public static final String SearchMain_SongTitle 	= "title";
	public static final String SearchMain_SongStamp 	= "songstamp";
	public static final String SearchMain_Genre 		= "genre";
	public static final String SearchMain_StationID 	= "station_id";
	public static final String SearchMain_Callsign 		= "callsign";
		
	// Music Talk Genre
	
	public static final int mSeventies_Click = 0;
	public static final int mEighties_Click = 1;
	public static final int mNinties_Click = 2;
	public static final int mZeros_Click = 3;
	public static final int mAdultCon_Click = 4;
	public static final int mAlternative_Click = 5;
	public static final int mChristianMusic_Click = 6;
	public static final int mClassical_Click = 7;
	public static final int mCountry_Click = 8;
	public static final int mElectronic_Click = 9;
	public static final int mHipHop_Click = 10;
	public static final int mHitMusic_Click = 11;
	public static final int mJazz_Click = 12;
	public static final int mLatin_Click = 13;
	public static final int mOldies_Click = 14;
	public static final int mRocks_Click = 15;
	public static final int mRoots_Click = 16;
	public static final int mSoul_Click = 17;
	public static final int mWorld_Click = 18;
	public static final int mOtherMusic_Click = 19;
	
	public static final int tBusiness_Click = 0;
	public static final int tComedy_Click = 1;
	public static final int tNews_Click = 2;
	public static final int tConservative_Click = 3;
	public static final int tProgressive_Click = 4;
	public static final int tPolitics_Click = 5;
	public static final int tPublic_Click = 6;
	public static final int tReligious_Click = 7;
	public static final int tSports_Click = 8;
	public static final int tOtherTalk_Click = 9;
	
	
	/*** Small Function ***/
	
	static final String getEncodedURL(String p_Actual)
	{
		// A null argument throws NullPointerException here. Trimming comes before encoding, so
		// spaces at the ends are dropped and inner spaces become '+', as in " hip hop " giving
		// "hip+hop"; a slash becomes %2F, as in "AC/DC" giving "AC%2FDC".
		String Encoded = p_Actual.trim();
		
		try
		{
			// Java requires every platform to support UTF-8. If the catch did run, the trimmed
			// text would be returned unencoded.
			Encoded = URLEncoder.encode(Encoded, "utf-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		return Encoded;
	}
	
	/*************************/
	
	// Partner Token
	
	static final String Partner_Token = "YOUR_PARTNER_TOKEN";
	/**
	 * These counts give the sizes of the favourites and recents lists. Partner_Token above is
	 * package-private, so only the builders in this package add it to URLs.
	 */
	public static final int FavouriteListCount = 10;
	public static final int RecentsListCount = 10;
	
	
	
//	 API LINKS		
	
	public final static String getStreamUsingIdAPI(String p_stationId)
	{
		// The station id is encoded so that characters such as '&' can't end the query value early
		// and inject another parameter.
		return "http://www.dar.fm/uberstationurlxml.php?station_id="+getEncodedURL(p_stationId)+"&partner_token="+Partner_Token;
	}

	public final static String getStreamUsingCallsignAPI(String p_callSign)
	{
		return "http://www.dar.fm/uberstationurlxml.php?callsign="+getEncodedURL(p_callSign)+"&partner_token="+Partner_Token;
	}

	/**
	 * Worked example: offset 40 with page size 20 asks for rows 40 to 59, which is the third page,
	 * so callers step p_Count by MTListPageSize.
	 */
	public final static String getSearchByNGC_API(int p_Count,String p_SearchString)
	{
		// p_Count is the row offset, not a page number. The page size is MTListPageSize.
		return "http://api.dar.fm/station_search.php?search_term="+getEncodedURL(p_SearchString)+"&offset="+p_Count+"&page_size="+MTListPageSize+"&partner_token="+Partner_Token;
	}

	public final static String getSearchByArtistAPI(String p_SearchString)
	{
		// The '*' is appended after encoding, so it reaches the server unencoded. A term such as
		// "beat" is sent as "beat*". The callback parameter is sent empty, and this request
		// carries no partner token.
		return "http://api.dar.fm/autocomplete_by_artist.php?search_term="+getEncodedURL(p_SearchString)+"*&callback=&page_size="+SA_AutoCompleteListSize;
	}
	public final static String getGeoLocUsingLatLongAPI(double p_Lat,double p_Long)
	{
		// The doubles go through Double.toString without encoding, so 40.7 becomes "40.7", while
		// very small values such as 0.0001 become "1.0E-4".
		return "http://api.dar.fm/darstations.php?latitude="+p_Lat+"&longitude="+p_Long+"&partner_token="+Partner_Token;
	}

	public final static String getSongOnNowAPI(String p_callSign)
	{
		// The band is always FM, whatever station the call sign names.
		return "http://api.dar.fm/onnow_api.php?callsign="+getEncodedURL(p_callSign)+"&band=FM&partner_token="+Partner_Token;
	}
	
	public final static String getSearchPlaylistAPI(String p_SearchString)
	{
		// Unlike the stream and search builders, this playlist request carries no partner token
		// and always asks for index=now.
		return "http://dar.fm/playlist.php?q="+getEncodedURL(p_SearchString)+"&index=now";
	}
	
	public final static String getStationsPlayingArtistSongAPI(String p_Artist)
	{
		return "http://api.dar.fm/guide_search_latest_by_multi.php?artist="+getEncodedURL(p_Artist);
	}
	
	public final static String getSongListCurrentlyPlayingAPI(String p_CallSignList)
	{
		// The whole list is encoded as one value, so any separator inside it is percent-encoded
		// too; a comma, for example, becomes %2C.
		return "http://api.dar.fm/onnow_api.php?callsign_list="+getEncodedURL(p_CallSignList)+"&partner_token="+Partner_Token;
	}
	
	
	public final static String getRecommendationAPI(String p_StationCallSign)
	{
		// Like the playlist and artist builders, this request is sent without the partner token.
		return "http://api.dar.fm/related_stations_api.php?callsign="+getEncodedURL(p_StationCallSign);
	}
}
