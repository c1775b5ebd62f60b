/*
 * Status and message, a list of UserRatings entries, and three integer place and rating totals.
 */
package com.garbevan.codewords.dbClasses;

import java.util.ArrayList;

public class RatingResult
{
    public Boolean status;
    public String message;
    public ArrayList<UserRatings> user_places_diamonds;
    public int myPlaceDiamonds;
    public int myRatingDiamonds;
    public int totalPlacesDiamonds;
}
