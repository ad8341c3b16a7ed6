#!/usr/bin/env python3
# Stand-in for the weather-forecast and IP-location web services the app calls.
# Every value is computed from the request's coordinates and time (same request,
# same answer); nothing is canned. IP ranges come from ip_ranges.csv beside this file.
#
# Start:  python3 stubs/server/server.py [port]      (default 8765, listens on 127.0.0.1)
#   GET /forecast/{lat},{lng}          forecast for now
#   GET /forecast/{lat},{lng},{time}   forecast for epoch seconds (0 = now)
#   GET /ip                            place of the caller's IPv4 address

import csv, ipaddress, json, math, os, sys, time
from collections import Counter
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
SYNODIC = 29.530588853
NEW_MOON_2000 = 947182440  # 2000-01-06 18:14 UTC
rad = math.radians


def clamp(x, lo=0.0, hi=1.0):
    return max(lo, min(hi, x))


def wave(lat, lng, t, k):
    """Smooth deterministic value in -1..1 for place, time and field number k."""
    h = t / 3600.0
    return (math.sin(h / (11 + k) + lat * 0.15 + k)
            + 0.6 * math.sin(h / (29 + 3 * k) - lng * 0.11 + 2 * k)
            + 0.3 * math.sin(h / 5.3 + (lat + lng) * 0.2 + 3 * k)) / 1.9


def declination(t, lng):
    n = time.gmtime(t + lng * 240).tm_yday
    return n, rad(23.44) * math.sin(2 * math.pi * (284 + n) / 365)


def elevation(lat, lng, t):
    n, dec = declination(t, lng)
    solar_hour = (t / 3600.0 + lng / 15) % 24
    ha = rad(15 * (solar_hour - 12))
    s = math.sin(rad(lat)) * math.sin(dec) + math.cos(rad(lat)) * math.cos(dec) * math.cos(ha)
    return math.degrees(math.asin(clamp(s, -1, 1)))


def sun_times(lat, lng, midnight, off):
    noon = midnight + (12 + off - lng / 15) * 3600
    _, dec = declination(noon, lng)
    phi = rad(clamp(lat, -89.99, 89.99))
    cos_h = (math.sin(rad(-0.833)) - math.sin(phi) * math.sin(dec)) / (math.cos(phi) * math.cos(dec))
    if cos_h < -1:  # polar day
        return midnight, midnight + 86400
    if cos_h > 1:  # polar night
        return midnight + 43200, midnight + 43200
    h = math.degrees(math.acos(cos_h)) / 15 * 3600
    return int(noon - h), int(noon + h)


def apparent(tf, rh, v):
    if tf <= 50 and v >= 3:
        p = v ** 0.16
        return 35.74 + 0.6215 * tf - 35.75 * p + 0.4275 * tf * p
    if tf >= 80:
        r = rh * 100
        return (-42.379 + 2.04901523 * tf + 10.14333127 * r - 0.22475541 * tf * r
                - 0.00683783 * tf * tf - 0.05481717 * r * r + 0.00122874 * tf * tf * r
                + 0.00085282 * tf * r * r - 0.00000199 * tf * tf * r * r)
    return tf


def dew_point(tf, rh):
    tc = (tf - 32) / 1.8
    g = math.log(max(rh, 0.01)) + 17.62 * tc / (243.12 + tc)
    return 243.12 * g / (17.62 - g) * 1.8 + 32


def describe(p, day):
    if p["precipIntensity"] > 0:
        kind = p["precipType"]
        s = {"snow": "Snow", "sleet": "Sleet"}.get(kind, "Light Rain" if p["precipIntensity"] < 0.1 else "Rain")
        icon = kind
    elif p["windSpeed"] >= 20:
        s, icon = "Windy", "wind"
    elif p["humidity"] >= 0.9 and p["windSpeed"] < 6:
        s, icon = "Foggy", "fog"
    elif p["cloudCover"] >= 0.85:
        s, icon = "Overcast", "cloudy"
    elif p["cloudCover"] >= 0.35:
        s, icon = "Partly Cloudy", "partly-cloudy-" + ("day" if day else "night")
    else:
        s, icon = "Clear", "clear-" + ("day" if day else "night")
    if p["humidity"] >= 0.8 and p["temperature"] >= 75:
        s = "Humid and " + s
    return s, icon


def point(lat, lng, t):
    w = lambda k: wave(lat, lng, t, k)
    cloud = clamp(0.5 + 0.55 * w(1))
    hum = clamp(0.55 + 0.25 * w(2) + 0.15 * cloud, 0.1, 1)
    wind = max(0.5, 9 + 9 * w(4) + 5 * abs(lat) / 90)
    n, _ = declination(t, lng)
    mean = 27 - 0.0055 * lat * lat
    season = 13 * math.sin(rad(abs(lat))) * math.cos(2 * math.pi * (n - 200) / 365.25)
    season *= 1 if lat >= 0 else -1
    solar_hour = (t / 3600.0 + lng / 15) % 24
    diurnal = 5 * (1 - 0.6 * cloud) * math.cos(2 * math.pi * (solar_hour - 15) / 24)
    tf = (mean + season + diurnal + 2 * w(7)) * 1.8 + 32
    prob = clamp((cloud - 0.45) / 0.5)
    inten = 0.02 + 0.12 * (prob - 0.5) * (1.2 + w(6)) if prob >= 0.5 else 0.0
    el = elevation(lat, lng, t)
    uv = round(12 * math.sin(rad(el)) ** 1.5 * (1 - 0.7 * cloud)) if el > 0 else 0
    p = {"time": int(t), "temperature": round(tf, 2),
         "apparentTemperature": round(apparent(tf, hum, wind), 2),
         "dewPoint": round(dew_point(tf, hum), 2), "humidity": round(hum, 2),
         "cloudCover": round(cloud, 2), "pressure": round(1013 + 12 * w(3) - 6 * cloud, 2),
         "windSpeed": round(wind, 2), "windBearing": int(180 + 179 * w(5)) % 360,
         "uvIndex": uv, "precipProbability": round(prob, 2), "precipIntensity": round(inten, 2)}
    if p["precipIntensity"] > 0:
        p["precipType"] = "snow" if tf <= 32 else "sleet" if tf <= 36 else "rain"
    p["summary"], p["icon"] = describe(p, el > 0)
    return p


def block(points, span):
    s, icon = Counter((p["summary"], p["icon"]) for p in points).most_common(1)[0][0]
    return {"summary": "Mostly %s %s." % (s.lower(), span), "icon": icon, "data": points}


def day(lat, lng, midnight, off):
    hours = [point(lat, lng, midnight + i * 3600) for i in range(24)]
    mid = dict(hours[12])
    rise, sset = sun_times(lat, lng, midnight, off)
    temps = [p["temperature"] for p in hours]
    for k in ("temperature", "apparentTemperature"):
        del mid[k]
    mid.update(time=int(midnight), sunriseTime=rise, sunsetTime=sset,
               moonPhase=round((midnight + 43200 - NEW_MOON_2000) / 86400 / SYNODIC % 1, 2),
               temperatureMin=min(temps), temperatureMax=max(temps),
               uvIndex=max(p["uvIndex"] for p in hours))
    return mid


def forecast(lat, lng, t):
    off = round(lng / 15 * 2) / 2 + 0.0  # + 0.0 turns -0.0 into 0.0
    m = int(abs(off) * 60)
    tz = "GMT%s%02d:%02d" % ("-" if off < 0 else "+", m // 60, m % 60)
    hour0 = t - t % 3600
    day0 = (t + int(off * 3600)) // 86400 * 86400 - int(off * 3600)
    return {"latitude": lat, "longitude": lng, "timezone": tz, "offset": off,
            "currently": point(lat, lng, t),
            "hourly": block([point(lat, lng, hour0 + i * 3600) for i in range(48)], "for the next 48 hours"),
            "daily": block([day(lat, lng, day0 + i * 86400, off) for i in range(8)], "this week")}


def load_ranges():
    with open(os.path.join(HERE, "ip_ranges.csv"), newline="", encoding="utf-8") as f:
        return [(int(ipaddress.IPv4Address(r["start"])), int(ipaddress.IPv4Address(r["end"])), r)
                for r in csv.DictReader(f)]


RANGES = load_ranges()


class Handler(BaseHTTPRequestHandler):
    def send(self, code, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        path = self.path.split("?")[0]
        if path.startswith("/forecast/"):
            try:
                parts = [float(x) for x in path[len("/forecast/"):].split(",")]
                if len(parts) not in (2, 3):
                    raise ValueError
                lat, lng = parts[0], parts[1]
                t = int(parts[2]) if len(parts) == 3 else 0
                if not (-90 <= lat <= 90 and -180 <= lng <= 180 and t >= 0):
                    raise ValueError
            except (ValueError, OverflowError):
                return self.send(400, {"error": "expected /forecast/lat,lng[,time]"})
            return self.send(200, forecast(lat, lng, t or int(time.time())))
        if path == "/ip":
            ip = self.client_address[0]
            try:
                n = int(ipaddress.IPv4Address(ip))
            except ValueError:
                n = -1
            for lo, hi, r in RANGES:
                if lo <= n <= hi:
                    return self.send(200, {"query": ip, "city": r["city"], "country": r["country"],
                                           "latitude": float(r["latitude"]), "longitude": float(r["longitude"])})
            return self.send(404, {"error": "address not found", "query": ip})
        self.send(404, {"error": "not found"})

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print("listening on http://127.0.0.1:%d" % port)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
