// A stand-in for the app's backend (one backend behind the eight www.*.example hosts), which can't be had here: its
// state (riders, taxi types and taxis, bookings, coupons, share routes, rental packages), seeded from stubs/backend.json,
// and the answers of its /api/<name> endpoints. BackendServer carries the requests to it.
package backend;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class Backend implements BackendServer.Device {

    static class Seed {
        double gst_percent, city_speed_kmh, highway_speed_kmh, reach_km, free_waiting_min;
        String image_base, about_us, contact_us, rental_term, outstation_term;
        List<City> cities;
        List<Type> types;
        List<Taxi> taxis;
        List<Pack> packages;
        List<Coupon> coupons;
        List<Route> share_routes;
        List<String> cancel_reasons;
    }

    static class City {
        String sc_id, name;
        double lat, lng, radius_km;
    }

    static class Type {
        String f_id, name, img;
        boolean is_default;
        double base_fare, per_km, per_min, waiting_per_min, one_way_per_km, round_trip_per_km, rental_per_hour, rental_per_km;
    }

    static class Taxi {
        String f_id, number, driver, mobile;
        double lat, lng;
        transient Booking booking;
    }

    static class Pack {
        String name;
        int hours, km;
    }

    static class Coupon {
        String code, expires;
        double percent, max, flat;
    }

    static class Route {
        String sf_id, from, to, route_name, route, source_name, source_time, dest_name, dest_time;
        double fare;
        int max_seat;
    }

    static class User {
        String id, name, email, mobile, referCode, deviceId, city;
    }

    static class Booking {
        String id, kind, uId, fId, source, dest, date, returnDate, coupon, sfId, rcId, rating, cancelReason;
        String status = "";
        double sLat, sLng, dLat, dLng, fare, km;
        int minutes, seats = 1;
        long acceptedAt, startedAt;
        Taxi taxi;
        Map<String, Object> bill;
    }

    private final Seed seed;
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextUser = 1;
    private int nextBooking = 1001;
    /** Test controls: endpoints that answer a set body (null: no answer at all), after a wait, and the last forms. */
    private final Map<String, String> faults = new HashMap<>();
    private final Map<String, Long> holds = new HashMap<>();
    private final Map<String, Map<String, String>> requests = new HashMap<>();

    Backend(String dataFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, Seed.class);
        }
    }

    @Override
    public synchronized void fail(String name, String reply) {
        faults.put(name, reply);
    }

    @Override
    public synchronized void hold(String name, long millis) {
        holds.put(name, millis);
    }

    @Override
    public synchronized void heal(String name) {
        faults.remove(name);
        holds.remove(name);
    }

    @Override
    public synchronized Map<String, String> request(String name) {
        return requests.get(name);
    }

    synchronized boolean failing(String name) {
        return faults.containsKey(name);
    }

    synchronized String fault(String name) {
        return faults.get(name);
    }

    synchronized long held(String name) {
        return holds.getOrDefault(name, 0L);
    }

    /** The answer of /api/<name> to the form (query and body parts), or null for no such endpoint. */
    synchronized Object answer(String name, Map<String, String> f) {
        requests.put(name, new HashMap<>(f));
        switch (name) {
            case "register": return register(f);
            case "about_us": return map("error", "false", "message", "", "data", seed.about_us);
            case "contact_us": return map("error", "false", "message", "", "data", seed.contact_us);
            case "share_taxi_current_location":
                // The home screen's share booking posts here too (with f_id and the two points).
                if (f.containsKey("s_lat")) {
                    return rideRequest(f);
                }
                return taxis(f);
            case "taxi_current_location":
            case "rental":
            case "outstation": return taxis(f);
            case "ride_estimation": return rideEstimation(f);
            case "ride_request": return rideRequest(f);
            case "ride_going_on": return rideGoingOn(f);
            case "user_rating": return userRating(f);
            case "apply_coupon": return applyCoupon(f);
            case "rental_continue_new": return rentalContinue(f);
            case "rental_ride_confirm": return rentalConfirm(f);
            case "outstation_continue": return outstationContinue(f);
            case "outstation_ride_confirm": return outstationConfirm(f);
            case "share_city": return shareCity();
            case "share_continue": return shareContinue(f);
            case "share_ride_confirm": return shareConfirm(f);
            case "cancel_reason": return map("error", "false", "message", "", "data", seed.cancel_reasons);
            case "cancel_ride": return cancelRide(f);
            case "send_invoice": return sendInvoice(f);
            default: return null;
        }
    }

    private Object register(Map<String, String> f) {
        if (p(f, "name").isEmpty() || p(f, "mobile").isEmpty()) {
            return map("error", "true", "message", "Please give your name and mobile number");
        }
        User user = new User();
        user.id = String.valueOf(nextUser++);
        user.name = p(f, "name");
        user.email = p(f, "email");
        user.mobile = p(f, "mobile");
        user.referCode = p(f, "refer_code");
        user.deviceId = p(f, "device_id");
        user.city = p(f, "city");
        users.put(user.id, user);
        return map("error", "false", "message", "Welcome " + user.name + ", you are registered",
                "data", map("u_id", user.id, "register", "1", "otp", 1000 + random.nextInt(9000)));
    }

    /** The taxi types with the free taxis within reach of the pickup, and the rider's booking on record. */
    private Object taxis(Map<String, String> f) {
        double lat = num(f, "lat"), lng = num(f, "lng");
        List<Object> types = new ArrayList<>();
        boolean any = false;
        for (Type type : seed.types) {
            List<Object> positions = new ArrayList<>();
            double nearest = -1;
            for (Taxi taxi : seed.taxis) {
                double km = km(lat, lng, taxi.lat, taxi.lng);
                if (taxi.f_id.equals(type.f_id) && taxi.booking == null && km <= seed.reach_km) {
                    positions.add(map("lat", String.valueOf(taxi.lat), "lng", String.valueOf(taxi.lng)));
                    nearest = nearest < 0 ? km : Math.min(nearest, km);
                }
            }
            any |= nearest >= 0;
            types.add(map("f_id", type.f_id, "name", type.name, "img", seed.image_base + type.img + ".png",
                    "duration", nearest < 0 ? "" : time(minutes(nearest, seed.city_speed_kmh)),
                    "distance", nearest < 0 ? "" : String.format(Locale.US, "%.1f", nearest),
                    "is_default", type.is_default, "data", positions));
        }
        Booking current = null;
        for (Booking booking : bookings.values()) {
            if (booking.uId.equals(p(f, "u_id")) && !booking.uId.isEmpty()
                    && !booking.status.equals("finish") && !booking.status.equals("cancel")) {
                current = booking;
            }
        }
        return map("error", any ? "" : "true", "message", any ? "" : "No taxi is free near you right now",
                "booking_id", current == null ? "" : current.id, "data", types);
    }

    private Object rideEstimation(Map<String, String> f) {
        Type type = type(p(f, "f_id"));
        double sLat = num(f, "lat_s"), sLng = num(f, "lng_s"), dLat = num(f, "lat_d"), dLng = num(f, "lng_d");
        double km = km(sLat, sLng, dLat, dLng);
        City city = cityAt(sLat, sLng);
        boolean inCity = city != null && city == cityAt(dLat, dLng);
        int minutes = minutes(km, inCity ? seed.city_speed_kmh : seed.highway_speed_kmh);
        double tax = 1 + seed.gst_percent / 100;
        double from = (type.base_fare + km * type.per_km + minutes * type.per_min) * tax;
        double to = (type.base_fare + km * type.per_km + 2 * minutes * type.per_min) * tax;
        return map("error", "false", "message", "", "data", map("distance", (int) Math.round(km), "time", time(minutes),
                "from_price", rupees(from), "to_price", rupees(to), "is_city", inCity));
    }

    /** A daily ride: the nearest free taxi of the chosen type within reach is given to it. */
    private Object rideRequest(Map<String, String> f) {
        Type type = type(p(f, "f_id"));
        Taxi taxi = nearestFree(type.f_id, num(f, "s_lat"), num(f, "s_lng"), seed.reach_km);
        if (taxi == null) {
            return map("error", "true", "message", "No " + type.name + " is free near you right now, please try another cab",
                    "data", map("booking_id", ""));
        }
        Booking booking = book("daily", f);
        booking.fId = type.f_id;
        booking.km = Math.round(km(booking.sLat, booking.sLng, booking.dLat, booking.dLng) * 10) / 10.0;
        booking.minutes = minutes(booking.km, seed.city_speed_kmh);
        assign(booking, taxi);
        return map("error", "false", "message", "Your ride is booked; waiting for " + taxi.driver + " to accept it",
                "data", map("booking_id", booking.id));
    }

    private Object rideGoingOn(Map<String, String> f) {
        Booking booking = bookings.get(p(f, "booking_id"));
        if (booking == null) {
            return map("error", "true", "message", "No booking " + p(f, "booking_id"), "status", "", "data", map());
        }
        Map<String, Object> data = map("booking_id", booking.id, "source", booking.source, "dest", booking.dest);
        if (booking.taxi != null) {
            data.put("taxi_type", type(booking.taxi.f_id).name);
            data.put("taxi_num", booking.taxi.number);
            data.put("name", booking.taxi.driver);
            data.put("driver_mobile", booking.taxi.mobile);
            data.put("driver_image", seed.image_base + "driver-" + booking.taxi.number.replace(" ", "") + ".png");
        }
        if (booking.bill != null) {
            data.putAll(booking.bill);
        }
        return map("error", "false", "message", "", "status", booking.status, "data", data);
    }

    private Object userRating(Map<String, String> f) {
        Booking booking = bookings.get(p(f, "booking_id"));
        if (booking == null || !booking.status.equals("end")) {
            return map("error", "true", "message", "There is no ended ride " + p(f, "booking_id") + " to rate");
        }
        booking.rating = p(f, "rating");
        booking.status = "finish";
        return map("error", "false", "message", "Thanks for rating your ride");
    }

    private Object applyCoupon(Map<String, String> f) {
        Coupon coupon = coupon(p(f, "code"));
        if (coupon == null) {
            return map("error", "true", "message", "The code " + p(f, "code") + " is not valid or has expired");
        }
        return map("error", "false", "message", coupon.code + " applied: "
                + (coupon.flat > 0 ? "Rs " + rupees(coupon.flat) + " off" : rupees(coupon.percent) + "% off up to Rs " + rupees(coupon.max)));
    }

    private Object rentalContinue(Map<String, String> f) {
        City city = cityAt(num(f, "lat"), num(f, "lng"));
        List<Object> cabs = new ArrayList<>(), packages = new ArrayList<>();
        if (city != null) {
            for (Pack pack : seed.packages) {
                packages.add(map("package_name", pack.name, "ride_km", String.valueOf(pack.km), "ride_time", String.valueOf(pack.hours)));
                for (Type type : seed.types) {
                    cabs.add(map("rc_id", rcId(pack, type), "f_id", type.f_id, "taxi_type", type.name, "package_name", pack.name,
                            "base_fare", rupees(rental(pack, type)), "ride_km", String.valueOf(pack.km), "ride_time", String.valueOf(pack.hours),
                            "ext_ride_km", rupees(type.rental_per_km), "ext_ride_time", rupees(type.rental_per_hour),
                            "img", seed.image_base + type.img + ".png",
                            "terms", "Extra km Rs " + rupees(type.rental_per_km) + ", extra hour Rs " + rupees(type.rental_per_hour)));
                }
            }
        }
        return map("error", city == null ? "true" : "false", "message", city == null ? "Rentals are not served here yet" : "",
                "data", cabs, "package_data", packages, "term", seed.rental_term);
    }

    /** A rental: "date" empty books it now (with the nearest free cab), else for that date. */
    private Object rentalConfirm(Map<String, String> f) {
        Pack pack = null;
        Type type = null;
        for (Pack k : seed.packages) {
            for (Type t : seed.types) {
                if (rcId(k, t).equals(p(f, "rc_id"))) {
                    pack = k;
                    type = t;
                }
            }
        }
        if (pack == null) {
            return map("error", "1", "message", "Please choose a package and a cab", "data", map("desc", "", "title", ""));
        }
        Taxi taxi = null;
        if (p(f, "date").isEmpty()) {
            taxi = nearestFree(type.f_id, num(f, "s_lat"), num(f, "s_lng"), seed.reach_km);
            if (taxi == null) {
                return map("error", "1", "message", "No " + type.name + " is free near you right now", "data", map("desc", "", "title", ""));
            }
        }
        Booking booking = book("rental", f);
        booking.fId = type.f_id;
        booking.rcId = p(f, "rc_id");
        booking.fare = rental(pack, type);
        booking.km = pack.km;
        booking.minutes = pack.hours * 60;
        booking.dest = "";
        if (taxi != null) {
            assign(booking, taxi);
        }
        String desc = "Your " + type.name + " for the " + pack.name + " package is booked "
                + (booking.date.isEmpty() ? "now" : "for " + booking.date) + ".<br>Booking id <b>" + booking.id + "</b>"
                + fare(booking.fare, booking.coupon);
        return map("error", "false", "message", "Your booking has been confirmed",
                "data", map("booking_id", booking.id, "title", "Booking confirmed", "desc", desc));
    }

    private Object outstationContinue(Map<String, String> f) {
        double sLat = num(f, "s_lat"), sLng = num(f, "s_lng"), dLat = num(f, "d_lat"), dLng = num(f, "d_lng");
        City from = cityAt(sLat, sLng);
        double km = km(sLat, sLng, dLat, dLng);
        String error = from == null ? "Outstation rides start from a city we serve"
                : from == cityAt(dLat, dLng) ? "The drop is in " + from.name + ": please book a daily ride" : "";
        List<Object> oneWay = new ArrayList<>(), roundTrip = new ArrayList<>();
        if (error.isEmpty()) {
            for (Type type : seed.types) {
                double one = km * type.one_way_per_km, round = 2 * km * type.round_trip_per_km;
                oneWay.add(map("f_id", type.f_id, "name", type.name, "img", seed.image_base + type.img + ".svg",
                        "fare", rupees(one - discount(p(f, "coupon"), one))));
                roundTrip.add(map("f_id", type.f_id, "name", type.name, "img", seed.image_base + type.img + ".svg",
                        "fare", rupees(round - discount(p(f, "coupon"), round))));
            }
        }
        return map("error", error, "message", error, "data", map("one_way", oneWay, "round_trip", roundTrip),
                "term", seed.outstation_term, "duration_hours", String.valueOf((int) Math.ceil(km / seed.highway_speed_kmh)));
    }

    /** An outstation ride: one way, or a round trip when a return date is given. */
    private Object outstationConfirm(Map<String, String> f) {
        Type type = null;
        for (Type t : seed.types) {
            if (t.f_id.equals(p(f, "f_id"))) {
                type = t;
            }
        }
        if (type == null) {
            return map("error", "1", "message", "Please choose a cab", "data", map("desc", "", "message", "Please choose a cab"));
        }
        Booking booking = book("outstation", f);
        booking.fId = type.f_id;
        booking.returnDate = p(f, "return_date");
        double km = km(booking.sLat, booking.sLng, booking.dLat, booking.dLng);
        boolean round = !booking.returnDate.isEmpty();
        booking.km = round ? 2 * km : km;
        booking.fare = Math.round(round ? booking.km * type.round_trip_per_km : km * type.one_way_per_km);
        booking.minutes = minutes(booking.km, seed.highway_speed_kmh);
        String desc = "Your " + type.name + " to " + booking.dest + " is booked for " + booking.date
                + (round ? ", returning " + booking.returnDate : ", one way") + ".<br>Booking id <b>" + booking.id + "</b>"
                + fare(booking.fare, booking.coupon);
        return map("error", "false", "message", "Your booking has been confirmed",
                "data", map("booking_id", booking.id, "title", "Booking confirmed", "desc", desc, "message", "Your booking has been confirmed"));
    }

    private Object shareCity() {
        List<Object> cities = new ArrayList<>();
        for (City city : seed.cities) {
            cities.add(map("sc_id", city.sc_id, "name", city.name));
        }
        return map("error", "false", "message", "", "data", cities);
    }

    private Object shareContinue(Map<String, String> f) {
        List<Object> routes = new ArrayList<>();
        for (Route route : seed.share_routes) {
            if (route.from.equals(p(f, "source")) && route.to.equals(p(f, "dest"))) {
                routes.add(map("sf_id", route.sf_id, "route", route.route, "route_name", route.route_name,
                        "source", route.from, "source_name", route.source_name, "source_time", route.source_time,
                        "dest", route.to, "dest_name", route.dest_name, "dest_time", route.dest_time,
                        "fare", rupees(route.fare), "max_seat", String.valueOf(seatsLeft(route, p(f, "date")))));
            }
        }
        return map("error", routes.isEmpty() ? "true" : "false", "message", routes.isEmpty() ? "No shared ride on this route" : "",
                "data", routes);
    }

    /** The seats asked for (no_of_seats) on a share route for a date. */
    private Object shareConfirm(Map<String, String> f) {
        Route route = null;
        for (Route r : seed.share_routes) {
            if (r.sf_id.equals(p(f, "sf_id"))) {
                route = r;
            }
        }
        int seats = p(f, "no_of_seats").isEmpty() ? 1 : Integer.parseInt(p(f, "no_of_seats"));
        if (route == null || seatsLeft(route, p(f, "date")) < seats) {
            return map("error", "true", "message", route == null ? "Please choose a ride" : "No seat is left on this ride",
                    "data", map("desc", "", "title", ""));
        }
        City from = city(route.from), to = city(route.to);
        Booking booking = book("share", f);
        booking.sfId = route.sf_id;
        booking.seats = seats;
        booking.fare = route.fare * seats;
        booking.source = route.source_name + ", " + from.name;
        booking.dest = route.dest_name + ", " + to.name;
        booking.sLat = from.lat;
        booking.sLng = from.lng;
        booking.dLat = to.lat;
        booking.dLng = to.lng;
        booking.km = km(from.lat, from.lng, to.lat, to.lng);
        booking.minutes = clock(route.dest_time) - clock(route.source_time);
        String desc = (seats == 1 ? "One seat" : seats + " seats") + " on " + route.route_name + " on " + booking.date + ", leaving " + route.source_name + " at "
                + route.source_time + ".<br>Booking id <b>" + booking.id + "</b>" + fare(booking.fare, booking.coupon);
        return map("error", "false", "message", "Your seat is booked",
                "data", map("booking_id", booking.id, "title", "Seat booked", "desc", desc));
    }

    private Object cancelRide(Map<String, String> f) {
        Booking booking = bookings.get(p(f, "booking_id"));
        if (booking == null || !(booking.status.isEmpty() || booking.status.equals("accept"))) {
            return map("error", "true", "message", booking == null ? "No booking " + p(f, "booking_id") : "This ride can no longer be cancelled");
        }
        booking.status = "cancel";
        booking.cancelReason = p(f, "cancel_reason");
        if (booking.taxi != null) {
            booking.taxi.booking = null;
        }
        return map("error", "false", "message", "Your ride " + booking.id + " is cancelled");
    }

    private Object sendInvoice(Map<String, String> f) {
        User user = users.get(p(f, "u_id"));
        Booking last = null;
        for (Booking booking : bookings.values()) {
            if (booking.uId.equals(p(f, "u_id")) && booking.bill != null) {
                last = booking;
            }
        }
        if (user == null || last == null) {
            return map("error", "true", "message", "There is no finished ride to send");
        }
        return map("error", "false", "message", "The invoice of ride " + last.id + " (Rs " + last.bill.get("paid_cost") + ") was sent to " + user.email);
    }

    /** A driver's device moving a booking on: accept (a free taxi is found if it has none yet), start, end (billed). */
    @Override
    public synchronized void driver(String bookingId, String status) {
        Booking booking = bookings.get(bookingId);
        if (booking == null) {
            throw new IllegalArgumentException("No booking " + bookingId);
        }
        String before = status.equals("accept") ? "" : status.equals("start") ? "accept" : status.equals("end") ? "start" : null;
        if (before == null) {
            throw new IllegalArgumentException("A driver's device says accept, start or end, not \"" + status + "\"");
        }
        if (!booking.status.equals(before)) {
            throw new IllegalStateException("Booking " + bookingId + " is at \"" + booking.status + "\": it can't go to \"" + status + "\"");
        }
        if (status.equals("accept") && booking.taxi == null) {
            Taxi taxi = nearestFree(booking.fId, booking.sLat, booking.sLng, Double.MAX_VALUE);
            if (taxi == null) {
                throw new IllegalStateException("No free taxi for booking " + bookingId);
            }
            assign(booking, taxi);
        }
        if (status.equals("accept")) {
            booking.acceptedAt = System.currentTimeMillis();
        } else if (status.equals("start")) {
            booking.startedAt = System.currentTimeMillis();
        } else {
            booking.bill = bill(booking);
            booking.taxi.booking = null;
            if (!booking.dest.isEmpty()) {
                booking.taxi.lat = booking.dLat;
                booking.taxi.lng = booking.dLng;
            }
        }
        booking.status = status;
    }

    /** The bill of an ended ride: daily rides by distance and time, the others at their booked fare. */
    private Map<String, Object> bill(Booking booking) {
        Type type = type(booking.taxi.f_id);
        boolean daily = booking.kind.equals("daily");
        double base = daily ? type.base_fare : booking.fare;
        double distanceCost = daily ? booking.km * type.per_km : 0;
        double durationCost = daily ? booking.minutes * type.per_min : 0;
        long waiting = Math.max(0, Math.round((booking.startedAt - booking.acceptedAt) / 60000.0 - seed.free_waiting_min));
        double waitingCost = waiting * type.waiting_per_min;
        double subtotal = base + distanceCost + durationCost + waitingCost;
        double gst = subtotal * seed.gst_percent / 100;
        double total = subtotal + gst;
        double coupon = discount(booking.coupon, total);
        return map("booking_id", booking.id, "source", booking.source, "dest", booking.dest, "name", booking.taxi.driver,
                "base_fare", money(base), "distance", String.format(Locale.US, "%.1f", booking.km), "distance_cost", money(distanceCost),
                "duration", String.valueOf(booking.minutes), "duration_cost", money(durationCost),
                "waiting_time", String.valueOf(waiting), "waiting_cost", money(waitingCost), "gst", money(gst),
                "total_cost", money(total), "coupon", coupon > 0 ? booking.coupon : "", "coupon_cost", money(coupon),
                "paid_cost", money(total - coupon));
    }

    private Booking book(String kind, Map<String, String> f) {
        Booking booking = new Booking();
        booking.id = String.valueOf(nextBooking++);
        booking.kind = kind;
        booking.uId = p(f, "u_id");
        booking.source = p(f, "source");
        booking.dest = p(f, "dest");
        booking.date = p(f, "date");
        booking.returnDate = "";
        booking.sLat = num(f, "s_lat");
        booking.sLng = num(f, "s_lng");
        booking.dLat = num(f, "d_lat");
        booking.dLng = num(f, "d_lng");
        booking.coupon = p(f, "coupon");
        bookings.put(booking.id, booking);
        return booking;
    }

    private static void assign(Booking booking, Taxi taxi) {
        booking.taxi = taxi;
        taxi.booking = booking;
    }

    private Taxi nearestFree(String fId, double lat, double lng, double reach) {
        Taxi nearest = null;
        for (Taxi taxi : seed.taxis) {
            if ((fId == null || taxi.f_id.equals(fId)) && taxi.booking == null && km(lat, lng, taxi.lat, taxi.lng) <= reach
                    && (nearest == null || km(lat, lng, taxi.lat, taxi.lng) < km(lat, lng, nearest.lat, nearest.lng))) {
                nearest = taxi;
            }
        }
        return nearest;
    }

    /** The type of that f_id, else the default type. */
    private Type type(String fId) {
        Type found = null;
        for (Type type : seed.types) {
            if (type.f_id.equals(fId) || (found == null && type.is_default)) {
                found = type;
            }
        }
        return found;
    }

    /** The nearest city whose radius takes the point in, or null. */
    private City cityAt(double lat, double lng) {
        City found = null;
        for (City city : seed.cities) {
            double km = km(lat, lng, city.lat, city.lng);
            if (km <= city.radius_km && (found == null || km < km(lat, lng, found.lat, found.lng))) {
                found = city;
            }
        }
        return found;
    }

    private City city(String scId) {
        for (City city : seed.cities) {
            if (city.sc_id.equals(scId)) {
                return city;
            }
        }
        return null;
    }

    private int seatsLeft(Route route, String date) {
        int seats = route.max_seat;
        for (Booking booking : bookings.values()) {
            if (route.sf_id.equals(booking.sfId) && booking.date.equals(date) && !booking.status.equals("cancel")) {
                seats -= booking.seats;
            }
        }
        return Math.max(0, seats);
    }

    /** The integer id of a package's cab: its hours, then the type's f_id ("21" = 2 hours, f_id 1). */
    private static String rcId(Pack pack, Type type) {
        return pack.hours + type.f_id;
    }

    private static double rental(Pack pack, Type type) {
        return pack.hours * type.rental_per_hour + pack.km * type.rental_per_km;
    }

    /** A known code whose expiry date has not passed, or null. */
    private Coupon coupon(String code) {
        for (Coupon coupon : seed.coupons) {
            if (coupon.code.equalsIgnoreCase(code.trim()) && !LocalDate.now().isAfter(LocalDate.parse(coupon.expires))) {
                return coupon;
            }
        }
        return null;
    }

    private double discount(String code, double amount) {
        Coupon coupon = coupon(code);
        if (coupon == null) {
            return 0;
        }
        return Math.min(amount, coupon.flat > 0 ? coupon.flat : Math.min(coupon.max, amount * coupon.percent / 100));
    }

    /** The fare line of a confirmation text. */
    private String fare(double fare, String code) {
        double off = discount(code, fare);
        return "<br>Fare Rs " + rupees(fare) + (off > 0 ? ", less Rs " + rupees(off) + " by " + code.trim().toUpperCase(Locale.US)
                + " = Rs " + rupees(fare - off) : "") + " + GST";
    }

    /** The great-circle distance in km (haversine). */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int minutes(double km, double speed) {
        return (int) Math.max(1, Math.round(km / speed * 60));
    }

    private static String time(int minutes) {
        return minutes < 60 ? minutes + " min" : minutes / 60 + " hr " + minutes % 60 + " min";
    }

    /** Minutes since midnight of "HH:mm". */
    private static int clock(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String rupees(double amount) {
        return String.valueOf(Math.round(amount));
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    private static String p(Map<String, String> f, String key) {
        String value = f.get(key);
        return value == null ? "" : value;
    }

    private static double num(Map<String, String> f, String key) {
        return p(f, key).isEmpty() ? 0 : Double.parseDouble(p(f, key));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
