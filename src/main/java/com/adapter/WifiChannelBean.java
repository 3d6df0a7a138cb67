/*
 * Plain holder that pairs a country string with a channel number, with public fields, accessors
 * and a fixed-width English-locale text form.
 */
package com.adapter;

import java.util.Locale;

public class WifiChannelBean {
    public String Country;
    public int Channel;

    public WifiChannelBean(String country,int Channel){
        this.Country=country;
        this.Channel=Channel;
    }
    public WifiChannelBean(){

    }

    public String getCountry() {
        return Country;
    }

    public void setCountry(String country) {
        Country = country;
    }

    public int getChannel() {
        return Channel;
    }

    public void setChannel(int channel) {
        Channel = channel;
    }

    @Override
    public String toString() {
        // Columns are padded left-aligned: ("US", 6) gives "Country:US" plus eight spaces, then "
        // Channel:6" plus four spaces.
        return String.format(Locale.ENGLISH,"Country:%-10s Channel:%-4d ",Country,Channel);
    }
}
