/*
 * Builds a VastDocument tree from a VAST XML stream on a background thread and hands it to a
 * listener. parseAsync walks the pull parser's events and sends each start tag to parseTag.
 * parseTag creates or fills one node by walking down from the root through the getAd, getInLine,
 * getCreatives, getCreative, getLinear and getVideoClicks chain, so each parent tag must already
 * have been parsed. Between calls, the caller carries the creative list and a count of closed
 * TrackingEvents elements; that count decides whether tracking entries go to the linear creative
 * or to a companion. The two public getters read back the first media file's URL and the static
 * resource of creative 1's companion.
 */
package com.valderia.ads.jmopub.info;

import android.util.Xml;

import com.IPublic;
import com.base.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VASTHelper {
    /**
     * Created lazily by getInstance and never reset, so the same helper serves every parse.
     */
    private static VASTHelper instance;
    private VastDocument vastDocument;

    private VASTHelper() {
    }

    public static VASTHelper getInstance() {
        if (instance == null) {
            instance = new VASTHelper();
        }
        return instance;
    }

    // get ad
    private VastDocument.Ad getAd(VastDocument v) {
        return v.getAd();
    }

    /**
     * Matching ignores case, so "vast", "VAST" and "Vast" all select the same branch.
     */
    private boolean tagEquals(String s, String t) {
        return s.equalsIgnoreCase(t);
    }

    private VastDocument.Ad.InLine.Creatives getCreatives(VastDocument v) {
        return getInLine(v).getCreatives();
    }

    /**
     * This is always index 0 of the creative list, so Linear, Duration, MediaFiles and VideoClicks
     * all attach to the first Creative element. At least one Creative start tag must have been
     * parsed before any of them.
     */
    private VastDocument.Ad.InLine.Creatives.Creative getCreative(VastDocument v) {
        return (VastDocument.Ad.InLine.Creatives.Creative) getCreatives(v).getCreativeList().get(0); // linear
    }

    private VastDocument.Ad.InLine getInLine(VastDocument v) {
        return getAd(v).getInLine();
    }

    private VastDocument.Ad.InLine.Creatives.Creative.Linear getLinear(VastDocument v) {
        return getCreative(v).getLinear();
    }

    private VastDocument.Ad.InLine.Creatives.Creative.Linear.VideoClicks getVideoClicks(VastDocument v) {
        return getLinear(v).getVideoClicks();
    }

    /**
     * Handles one START_TAG by comparing its name with each known VAST element. It either creates
     * the matching node and links it to its parent, or fills the current node from attributes or
     * text; unknown tags fall through untouched. The list is returned so the caller keeps
     * whichever list the branch ended with. flag is 0 until the first TrackingEvents closes, then
     * goes up by one for each closed TrackingEvents.
     */
    private List<VastDocument.Ad.InLine.Creatives.Creative> parseTag(XmlPullParser xmlPullParser, VastDocument v, List<VastDocument.Ad.InLine.Creatives.Creative> creative, int flag, String name) throws IOException, XmlPullParserException {
        if (tagEquals(name, "vast")) {
            String attr = xmlPullParser.getAttributeValue(null, "version");
            v.setVersion(attr);
        } else if (tagEquals(name, "ad")) {
            VastDocument.Ad ad = new VastDocument.Ad();
            String id = xmlPullParser.getAttributeValue(null, "id");
            ad.setId(id);
            v.setAd(ad);
        } else if (tagEquals(name, "AdSystem")) {
            VastDocument.Ad ad = getAd(v);
            VastDocument.Ad.AdSystem adSystem = new VastDocument.Ad.AdSystem();
            // nextText reads the element's text and leaves the parser on its END_TAG. The main
            // loop's next() then moves past it, so this element's end tag never reaches the
            // END_TAG case.
            String s = xmlPullParser.nextText();
            adSystem.setName(s);
            ad.setAdSystem(adSystem);
        } else if (tagEquals(name, "AdTitle")) {
            VastDocument.Ad ad = getAd(v);
            String s = xmlPullParser.nextText();
            ad.setAdTitle(s);
        } else if (tagEquals(name, "InLine")) {
            VastDocument.Ad ad = getAd(v);
            VastDocument.Ad.InLine inLine = new VastDocument.Ad.InLine();
            ad.setInLine(inLine);
        } else if (tagEquals(name, "Impression")) {
            VastDocument.Ad.InLine inLine = getInLine(v);
            inLine.setImpression(xmlPullParser.nextText());
        } else if (tagEquals(name, "Creatives")) {
            VastDocument.Ad.InLine inLine = getInLine(v);
            VastDocument.Ad.InLine.Creatives creatives = new VastDocument.Ad.InLine.Creatives();
            inLine.setCreatives(creatives);
        } else if (tagEquals(name, "Creative")) {
            VastDocument.Ad.InLine.Creatives creatives = getCreatives(v);
            VastDocument.Ad.InLine.Creatives.Creative c = new VastDocument.Ad.InLine.Creatives.Creative();
            creative.add(c);
            creatives.setCreativeList(creative);
        } else if (tagEquals(name, "Linear")) {
            VastDocument.Ad.InLine.Creatives.Creative c = getCreative(v);
            VastDocument.Ad.InLine.Creatives.Creative.Linear linear = new VastDocument.Ad.InLine.Creatives.Creative.Linear();
            c.setLinear(linear);
        } else if (tagEquals(name, "Duration")) {
            VastDocument.Ad.InLine.Creatives.Creative.Linear linear = getLinear(v);
            String s = xmlPullParser.nextText();
            linear.setDuration(s);
        } else if (tagEquals(name, "TrackingEvents")) {
            // If flag is still 0, no TrackingEvents has closed yet, so this block belongs to the
            // linear creative. After the first one closes, flag is 1 and the next block attaches
            // to the companion resource of creative 1. That requires its CompanionAds and
            // Companion tags to have come earlier.
            if (flag == 0) { // linear
                VastDocument.Ad.InLine.Creatives.Creative.Linear linear = getLinear(v);
                VastDocument.Ad.InLine.Creatives.Creative.Linear.TrackingEvents tracking = new VastDocument.Ad.InLine.Creatives.Creative.Linear.TrackingEvents();
                tracking.setTrackingList(new ArrayList<>());
                linear.setTrackingEvents(tracking);
            } else { // companionAd - companionResource
                VastDocument.Ad.InLine.Creatives creatives = getCreatives(v);
                VastDocument.Ad.InLine.Creatives.Creative.Companion.CompanionResource.CompanionTrackingEvents trackings = new VastDocument.Ad.InLine.Creatives.Creative.Companion.CompanionResource.CompanionTrackingEvents();
                creative = creatives.getCreativeList();
                VastDocument.Ad.InLine.Creatives.Creative.Companion.CompanionResource companionResource = creative.get(flag).getCompanionAds().getCompanion();
                trackings.setTrackingList(new ArrayList<>());
                companionResource.setTrackingEvents(trackings);
            }
        } else if (tagEquals(name, "Tracking")) {
            Object o;
            List trackings;
            // The list is chosen the same way as for TrackingEvents: flag 0 adds a linear
            // Tracking, and any other value adds a CompanionTracking to creative index flag. The
            // event attribute is read before nextText because attributes are only available while
            // the parser sits on the start tag.
            if (flag == 0) {
                trackings = getLinear(v).getTrackingEvents().getTrackingList();
                VastDocument.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking tracking = new VastDocument.Ad.InLine.Creatives.Creative.Linear.TrackingEvents.Tracking();
                o = tracking;
                String e = xmlPullParser.getAttributeValue(null, "event");
                tracking.setEvent(e);
                String s = xmlPullParser.nextText();
                tracking.setUrl(s);
            } else {
                creative = getCreatives(v).getCreativeList();
                trackings = creative.get(flag).getCompanionAds().getCompanion().getTrackingEvents().getTrackingList();
                VastDocument.Ad.InLine.Creatives.Creative.Companion.CompanionResource.CompanionTrackingEvents.CompanionTracking companionTracking = new VastDocument.Ad.InLine.Creatives.Creative.Companion.CompanionResource.CompanionTrackingEvents.CompanionTracking();
                o = companionTracking;
                String e = xmlPullParser.getAttributeValue(null, "event");
                companionTracking.setEvent(e);
                String s = xmlPullParser.nextText();
                companionTracking.setUrl(s);
            }
            trackings.add(o);
        } else if (tagEquals(name, "VideoClicks")) {
            VastDocument.Ad.InLine.Creatives.Creative.Linear linear = getLinear(v);
            VastDocument.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClick = new VastDocument.Ad.InLine.Creatives.Creative.Linear.VideoClicks();
            videoClick.setClickTrackingList(new ArrayList<>());
            linear.setVideoClicks(videoClick);
        } else if (tagEquals(name, "ClickThrough")) {
            VastDocument.Ad.InLine.Creatives.Creative.Linear.VideoClicks videoClicks = getVideoClicks(v);
            String s = xmlPullParser.nextText();
            videoClicks.setClickThrough(s);
        } else {
            List clickTracking;
            if (tagEquals(name, "ClickTracking")) {
                clickTracking = getVideoClicks(v).getClickTrackingList();
                VastDocument.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking click = new VastDocument.Ad.InLine.Creatives.Creative.Linear.VideoClicks.ClickTracking();
                // If reading the id attribute throws, the trace is printed and the click keeps no
                // id; its URL is still read and the click is still added.
                try {
                    String e = xmlPullParser.getAttributeValue(null, "id");
                    click.setId(e);
                }catch (Exception e){
                    e.printStackTrace();
                }
                String s = xmlPullParser.nextText();
                click.setUrl(s);
                clickTracking.add(click);
            } else if (tagEquals(name, "MediaFiles")) {
                VastDocument.Ad.InLine.Creatives.Creative.Linear linear = getLinear(v);
                VastDocument.Ad.InLine.Creatives.Creative.Linear.MediaFiles mediaFiles = new VastDocument.Ad.InLine.Creatives.Creative.Linear.MediaFiles();
                List<VastDocument.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile> mediaFile = new ArrayList<>();
                mediaFile.add(new VastDocument.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile());
                mediaFiles.setMediaFileList(mediaFile);
                linear.setMediaFiles(mediaFiles);
            } else if (tagEquals(name, "MediaFile")) {
                VastDocument.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile mediaFile = (VastDocument.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile) getLinear(v).getMediaFiles().getMediaFileList().get(0);
                mediaFile.setId(xmlPullParser.getAttributeValue(null, "id"));
                mediaFile.setDelivery(xmlPullParser.getAttributeValue(null, "delivery"));
                mediaFile.setType(xmlPullParser.getAttributeValue(null, "type"));
                mediaFile.setWidth(xmlPullParser.getAttributeValue(null, "width"));
                mediaFile.setHeight(xmlPullParser.getAttributeValue(null, "height"));
                mediaFile.setUrl(xmlPullParser.nextText());
            } else if (tagEquals(name, "CompanionAds")) {
                // Companion data always goes to index 1 of the creative list, so CompanionAds
                // needs two earlier Creative tags. The companion branches below all read that same
                // entry.
                List<VastDocument.Ad.InLine.Creatives.Creative> creative1 = getCreatives(v).getCreativeList();
                creative = creative1;
                creative1.get(1).setCompanionAds(new VastDocument.Ad.InLine.Creatives.Creative.Companion());
            } else if (tagEquals(name, "Companion")) {
                List<VastDocument.Ad.InLine.Creatives.Creative> creative1 = getCreatives(v).getCreativeList();
                creative = creative1;
                VastDocument.Ad.InLine.Creatives.Creative.Companion companion = creative1.get(1).getCompanionAds();
                VastDocument.Ad.InLine.Creatives.Creative.Companion.CompanionResource companionResource = new VastDocument.Ad.InLine.Creatives.Creative.Companion.CompanionResource();
                companionResource.setWidth(xmlPullParser.getAttributeValue(null, "width"));
                companionResource.setHeight(xmlPullParser.getAttributeValue(null, "height"));
                companion.setCompanion(companionResource);
            } else if (tagEquals(name, "StaticResource")) {
                List<VastDocument.Ad.InLine.Creatives.Creative> creative1 = getCreatives(v).getCreativeList();
                creative = creative1;
                creative1.get(1).getCompanionAds().getCompanion().setStaticResource(xmlPullParser.nextText());
            } else if (tagEquals(name, "CompanionClickThrough")) {
                List<VastDocument.Ad.InLine.Creatives.Creative> creative1 = getCreatives(v).getCreativeList();
                creative = creative1;
                creative1.get(1).getCompanionAds().getCompanion().setClickThrough(xmlPullParser.nextText());
            } else if (tagEquals(name, "HTMLResource")) {
                List<VastDocument.Ad.InLine.Creatives.Creative> creative1 = getCreatives(v).getCreativeList();
                creative = creative1;
                creative1.get(1).getCompanionAds().getCompanion().setHtmlResource(xmlPullParser.nextText());
            } else if (tagEquals(name, "CompanionClickTracking")) {
                List<VastDocument.Ad.InLine.Creatives.Creative> creative1 = getCreatives(v).getCreativeList();
                creative = creative1;
                creative1.get(1).getCompanionAds().getCompanion().setClickTracking(xmlPullParser.nextText());
            }
        }
        // Branches that reload the list from Creatives return the stored list, and the caller
        // passes it to the next call.
        return creative;
    }

    /**
     * parse a VAST stream in the background and pass the result to the listener
     *
     * @param inputStream input VAST stream
     * @param listener    receives the parsed document
     */
    public void parseAsync(final InputStream inputStream, final VastRepListener listener) {
        // Parsing and the listener call both run inside this runnable, so the listener is invoked
        // on whatever thread runInBackground uses, not on the caller's thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    XmlPullParser xmlPullParser = Xml.newPullParser();
                    xmlPullParser.setInput(inputStream, "utf-8");
                    int type = xmlPullParser.getEventType();
                    // v is the tree being built. result stays null until the closing vast tag is
                    // seen, so a stream that ends without one gives the listener null.
                    VastDocument v = null;
                    VastDocument result = null;
                    int flag = 0;
                    List<VastDocument.Ad.InLine.Creatives.Creative> creative = null;

                    while (type != XmlPullParser.END_DOCUMENT) {
                        switch (type) {
                            // START_DOCUMENT is the first event. It resets the document, the
                            // creative list and the tracking counter, so parseTag always receives
                            // a non-null document and list.
                            case XmlPullParser.START_DOCUMENT:
                                v = new VastDocument();
                                creative = new ArrayList<VastDocument.Ad.InLine.Creatives.Creative>();
                                flag = 0;
                                break;
                            case XmlPullParser.START_TAG:
                                String name = xmlPullParser.getName();
                                creative = parseTag(xmlPullParser, v, creative, flag, name);
                                break;
                            case XmlPullParser.END_TAG:
                                // On the closing vast tag, the finished tree is stored in the
                                // helper's field and chosen as the result.
                                if ("vast".equalsIgnoreCase(xmlPullParser.getName())) {
                                    vastDocument = v;
                                    result = v;
                                } else if (tagEquals("TrackingEvents", xmlPullParser.getName())) {
                                    // This count switches later tracking tags from the linear
                                    // creative (flag 0) to companion index flag. For example, a
                                    // second TrackingEvents block opened after the first has
                                    // closed sees flag 1.
                                    flag++;
                                }
                                break;
                        }

                        type = xmlPullParser.next();

                    }
                    if (listener != null) {
                        listener.data(result);
                    }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.data(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.data(null);
                    }
                }
            }
        });

    }

    /**
     * Follows creative index 1 down to its companion's static resource. Every step of the chain is
     * dereferenced, so the companion must have been fully parsed.
     */
    public String getStaticResourceUrl(VastDocument v) {
        return ((VastDocument.Ad.InLine.Creatives.Creative) getCreatives(v).getCreativeList().get(1)).getCompanionAds().getCompanion().getStaticResource();
    }

    /**
     * Returns the URL of the single MediaFile entry, which holds the values from the last
     * MediaFile tag parsed.
     */
    public String getMediaFileUrl(VastDocument v) {
        return ((VastDocument.Ad.InLine.Creatives.Creative.Linear.MediaFiles.MediaFile) getLinear(v).getMediaFiles().getMediaFileList().get(0)).getUrl();
    }

    /**
     * Callback for parseAsync. data receives the parsed document, or null when the closing vast
     * tag was missing or the parser or stream failed.
     */
    public interface VastRepListener extends IPublic {
        void data(VastDocument data);
    }
}
