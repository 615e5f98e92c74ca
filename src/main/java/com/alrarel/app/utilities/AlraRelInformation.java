/*
 * Builds the server host string from two string resources and appends the port only when it is
 * neither 80 nor 443.
 */
package com.alrarel.app.utilities;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;

public class AlraRelInformation {

    private AlraRelApplication alraRelApplication;

    public AlraRelInformation(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    public String getAlraRelHttpHost() {
        String hostString = this.alraRelApplication.getResources().getString(R.string.alrarel_host);
        Integer port = Integer.valueOf(this.alraRelApplication.getString(R.string.alrarel_port));
        // For example, port 8080 yields "host:8080", while port 443 yields the bare host.
        if (port != 80 && port != 443) {
            hostString = hostString + ":" + port;
        }
        return hostString;
    }

}
