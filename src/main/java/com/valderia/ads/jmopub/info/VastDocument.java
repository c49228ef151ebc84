/*
 * Plain data holders for one parsed VAST response, nested to follow the XML: the document, Ad,
 * InLine, Creatives and Creative, then Linear with its tracking, clicks and media files, and
 * Companion with its resource. Each class only stores what its setters are given, and nothing here
 * parses, converts or checks a value. Every field starts as null. A reader walking getAd,
 * getInLine, getCreatives and getCreativeList downward must check each level, because a document
 * lacking an element leaves that link unset. Lists are kept as the very List objects passed in.
 */
package com.valderia.ads.jmopub.info;

import java.util.List;

/**
 * The parsed VAST document, one level per nested class, as VASTHelper fills it.
 */
public class VastDocument {
    /**
     * The version attribute, kept as text such as "3.0".
     */
    private String version;
    /**
     * Holds a single Ad. Each setAd call replaces the previous one, so with several Ad elements
     * only the last one set remains.
     */
    private Ad ad;

    public void setVersion(String version) {
        this.version = version;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    /**
     * One VAST Ad element: its id attribute, AdSystem, AdTitle and InLine body. Only the InLine
     * can be read back from here, and it is null until setInLine runs.
     */
    public static class Ad {
        private String id;
        private AdSystem adSystem;
        private String adTitle;
        private InLine inLine;

        public void setId(String id) {
            this.id = id;
        }

        public void setAdSystem(AdSystem adSystem) {
            this.adSystem = adSystem;
        }

        public void setAdTitle(String adTitle) {
            this.adTitle = adTitle;
        }

        public InLine getInLine() {
            return inLine;
        }

        public void setInLine(InLine inLine) {
            this.inLine = inLine;
        }

        /**
         * Just the name text of the AdSystem element.
         */
        public static class AdSystem {
            private String name;

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * impression is one string, so a second setImpression overwrites the first and only one
         * impression URL is kept. Creatives hold the playable part.
         */
        public static class InLine {
            private String impression;
            private Creatives creatives;

            public void setImpression(String impression) {
                this.impression = impression;
            }

            public Creatives getCreatives() {
                return creatives;
            }

            public void setCreatives(Creatives creatives) {
                this.creatives = creatives;
            }

            /**
             * Wraps the list of Creative elements in document order, as the filler supplies it.
             */
            public static class Creatives {
                private List<Creative> creativeList;

                /**
                 * Returns the stored list itself, not a copy. It is null if never set, and changes
                 * made through it alter this document.
                 */
                public List<Creative> getCreativeList() {
                    return creativeList;
                }

                public void setCreativeList(List<Creative> creativeList) {
                    this.creativeList = creativeList;
                }

                /**
                 * A creative may carry a linear video, a companion, or both. Either getter returns
                 * null for a part the creative lacks, so readers choosing the video must skip
                 * creatives whose getLinear() is null.
                 */
                public static class Creative {
                    private Linear linear;
                    private Companion companionAds;

                    public Linear getLinear() {
                        return linear;
                    }

                    public void setLinear(Linear linear) {
                        this.linear = linear;
                    }

                    public Companion getCompanionAds() {
                        return companionAds;
                    }

                    public void setCompanionAds(Companion companionAds) {
                        this.companionAds = companionAds;
                    }

                    public static class Linear {
                        /**
                         * Duration is kept as text, for example the VAST form 00:00:30. Nothing
                         * here turns it into seconds, so any timing use must parse it.
                         */
                        private String duration;
                        private TrackingEvents trackingEvents;
                        private VideoClicks videoClicks;
                        private MediaFiles mediaFiles;

                        public void setDuration(String duration) {
                            this.duration = duration;
                        }

                        public TrackingEvents getTrackingEvents() {
                            return trackingEvents;
                        }

                        public void setTrackingEvents(TrackingEvents trackingEvents) {
                            this.trackingEvents = trackingEvents;
                        }

                        public VideoClicks getVideoClicks() {
                            return videoClicks;
                        }

                        public void setVideoClicks(VideoClicks videoClicks) {
                            this.videoClicks = videoClicks;
                        }

                        public MediaFiles getMediaFiles() {
                            return mediaFiles;
                        }

                        public void setMediaFiles(MediaFiles mediaFiles) {
                            this.mediaFiles = mediaFiles;
                        }

                        /**
                         * Each Tracking pairs a VAST event name, such as start, firstQuartile or
                         * complete, with the URL to call when the player reaches that point.
                         */
                        public static class TrackingEvents {
                            private List<Tracking> trackingList;

                            public List<Tracking> getTrackingList() {
                                return trackingList;
                            }

                            public void setTrackingList(List<Tracking> trackingList) {
                                this.trackingList = trackingList;
                            }

                            /**
                             * One Tracking element: the event attribute and the URL text it
                             * carries.
                             */
                            public static class Tracking {
                                private String event;
                                private String url;

                                public void setEvent(String event) {
                                    this.event = event;
                                }

                                public void setUrl(String url) {
                                    this.url = url;
                                }
                            }
                        }

                        /**
                         * clickThrough is the single landing URL opened on a tap.
                         * clickTrackingList holds the URLs to notify when that tap happens, each
                         * with its optional id.
                         */
                        public static class VideoClicks {
                            private List<ClickTracking> clickTrackingList;
                            private String clickThrough;

                            public List<ClickTracking> getClickTrackingList() {
                                return clickTrackingList;
                            }

                            public void setClickTrackingList(List<ClickTracking> clickTrackingList) {
                                this.clickTrackingList = clickTrackingList;
                            }

                            public void setClickThrough(String clickThrough) {
                                this.clickThrough = clickThrough;
                            }

                            /**
                             * One ClickTracking element: its id attribute, which may stay null,
                             * and its URL text.
                             */
                            public static class ClickTracking {
                                private String id;
                                private String url;

                                public void setId(String id) {
                                    this.id = id;
                                }

                                public void setUrl(String url) {
                                    this.url = url;
                                }
                            }
                        }

                        /**
                         * The list of alternative encodings of the same video. Choosing among them
                         * is up to the reader.
                         */
                        public static class MediaFiles {
                            private List<MediaFile> mediaFileList;

                            public List<MediaFile> getMediaFileList() {
                                return mediaFileList;
                            }

                            public void setMediaFileList(List<MediaFile> mediaFileList) {
                                this.mediaFileList = mediaFileList;
                            }

                            /**
                             * Attributes of one MediaFile, all kept as text: delivery such as
                             * progressive or streaming, type as a MIME type like video/mp4, and
                             * width and height as digits such as "1280" that are never parsed
                             * here.
                             */
                            public static class MediaFile {
                                private String id;
                                private String delivery;
                                private String type;
                                private String width;
                                private String height;
                                private String url;

                                public void setId(String id) {
                                    this.id = id;
                                }

                                public void setDelivery(String delivery) {
                                    this.delivery = delivery;
                                }

                                public void setType(String type) {
                                    this.type = type;
                                }

                                public void setWidth(String width) {
                                    this.width = width;
                                }

                                public void setHeight(String height) {
                                    this.height = height;
                                }

                                /**
                                 * The media URL, which can be passed to VideoCache. It is null if
                                 * the element had no URL text.
                                 */
                                public String getUrl() {
                                    return url;
                                }

                                public void setUrl(String url) {
                                    this.url = url;
                                }
                            }
                        }
                    }

                    /**
                     * Holds one CompanionResource. A second setCompanion replaces the first, so
                     * only one companion per creative survives.
                     */
                    public static class Companion {
                        private CompanionResource companion;

                        public CompanionResource getCompanion() {
                            return companion;
                        }

                        public void setCompanion(CompanionResource companion) {
                            this.companion = companion;
                        }

                        /**
                         * A companion's content as either a staticResource (an image URL) or an
                         * htmlResource (markup), with one clickThrough URL. clickTracking is a
                         * single string here, unlike the list in VideoClicks.
                         */
                        public static class CompanionResource {
                            private String width;
                            private String height;
                            private String staticResource;
                            private String clickThrough;
                            private String htmlResource;
                            private String clickTracking;
                            private CompanionTrackingEvents trackingEvents;

                            public void setWidth(String width) {
                                this.width = width;
                            }

                            public void setHeight(String height) {
                                this.height = height;
                            }

                            /**
                             * Null when the companion was given as HTML only, so a picture-based
                             * end card must check it before use.
                             */
                            public String getStaticResource() {
                                return staticResource;
                            }

                            public void setStaticResource(String staticResource) {
                                this.staticResource = staticResource;
                            }

                            public void setClickThrough(String clickThrough) {
                                this.clickThrough = clickThrough;
                            }

                            public void setHtmlResource(String htmlResource) {
                                this.htmlResource = htmlResource;
                            }

                            public void setClickTracking(String clickTracking) {
                                this.clickTracking = clickTracking;
                            }

                            public CompanionTrackingEvents getTrackingEvents() {
                                return trackingEvents;
                            }

                            public void setTrackingEvents(CompanionTrackingEvents trackingEvents) {
                                this.trackingEvents = trackingEvents;
                            }

                            /**
                             * Tracking for the companion, kept separate from the linear
                             * TrackingEvents. An event such as creativeView belongs here.
                             */
                            public static class CompanionTrackingEvents {
                                private List<CompanionTracking> trackingList;

                                public List<CompanionTracking> getTrackingList() {
                                    return trackingList;
                                }

                                public void setTrackingList(List<CompanionTracking> trackingList) {
                                    this.trackingList = trackingList;
                                }

                                /**
                                 * One companion Tracking element: its event name and URL text.
                                 */
                                public static class CompanionTracking {
                                    private String event;
                                    private String url;

                                    public void setEvent(String event) {
                                        this.event = event;
                                    }

                                    public void setUrl(String url) {
                                        this.url = url;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
