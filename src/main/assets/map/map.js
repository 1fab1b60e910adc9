// The map page's logic: see index.html. Plain script, no build step.
(function () {
  'use strict';
  var bridge = window.FemtoBridge;
  var map = null;          // maplibregl.Map or google.maps.Map
  var google = false;      // which engine runs
  var config = null;       // last femtoMap.configure() value
  var position = null;     // { lat, lon, heading }
  var follow = true;
  var ready = false;
  var marker = null;
  var frames = 0;

  function report(kind, detail) {
    try { bridge.onMapEvent(kind, String(detail)); } catch (e) { /* no bridge: nothing to tell */ }
  }

  // The app pushes settings after the page loads; the first ones start the engine.
  function configure(next) {
    var first = config === null;
    var styleChanged = !first && config.styleUrl !== next.styleUrl;
    config = next;
    if (first) {
      if (config.backend === 'GOOGLEMAPS') bootGoogle(); else bootMapLibre();
      return;
    }
    if (!map) return;
    if (google) {
      map.setMapTypeId(config.googleMapsMapType.toLowerCase());
    } else if (styleChanged) {
      map.setStyle(config.styleUrl);
    } else {
      styleExtras();
    }
    moveCamera(false);
  }

  function setPosition(lat, lon, heading) {
    position = { lat: lat, lon: lon, heading: heading };
    if (!map) return;
    if (google) {
      if (!marker) marker = new window.google.maps.Marker({ map: map });
      marker.setPosition({ lat: lat, lng: lon });
    } else {
      if (!marker) marker = new maplibregl.Marker({ element: markerElement(), rotationAlignment: 'map' });
      marker.setLngLat([lon, lat]).setRotation(heading || 0).addTo(map);
    }
    moveCamera(true);
  }

  function setFollow(on) {
    follow = !!on;
    moveCamera(true);
  }

  function markerElement() {
    var el = document.createElement('div');
    el.id = 'marker';
    return el;
  }

  // Keeps the position in view while following: heading up unless north-up, the marker at
  // markerPos percent of the height from the top.
  function moveCamera(animate) {
    if (!map || !config) return;
    var bearing = config.northUp || !position || position.heading === null ? 0 : position.heading;
    if (google) {
      map.setZoom(config.zoom);
      if (follow && position) map.panTo({ lat: position.lat, lng: position.lon });
      return;
    }
    var height = map.getContainer().clientHeight;
    var offset = Math.round(((config.markerPos - 50) / 50) * (height / 2) * 0.9);
    var camera = { zoom: config.zoom, pitch: config.tiltDeg, bearing: bearing, padding: { top: Math.max(0, offset * 2), bottom: 0, left: 0, right: 0 } };
    if (follow && position) camera.center = [position.lon, position.lat];
    if (animate) map.easeTo(camera); else map.jumpTo(camera);
  }

  // The tile host the app picked for this attempt replaces the build's default host.
  function rewrite(url, host) {
    var base = 'https://tiles.openfreemap.org';
    return host && host !== base && url.indexOf(base) === 0 ? host + url.substring(base.length) : url;
  }

  function bootMapLibre() {
    if (!window.maplibregl) { report('fatal', 'engine: maplibre-gl is not installed'); return; }
    var host = bridge.tileHost();
    try {
      map = new maplibregl.Map({
        container: 'map',
        style: bridge.initialStyleUrl(),
        center: position ? [position.lon, position.lat] : [0, 0],
        zoom: config.zoom,
        pitch: config.tiltDeg,
        attributionControl: { compact: true },
        transformRequest: function (url) { return { url: rewrite(url, host) }; }
      });
    } catch (e) {
      report('fatal', 'engine: ' + e.message);
      return;
    }
    map.on('error', function (e) {
      var err = e.error || {};
      var text = err.status ? 'HTTP ' + err.status : (err.message || 'unknown');
      // Before the first frame the style or engine failed: the app falls back. After, it's transient.
      report(ready ? 'error' : 'fatal', 'style: ' + text);
    });
    map.on('style.load', styleExtras);
    map.once('idle', function () {
      ready = true;
      report('ready', 'maplibre-gl ' + (maplibregl.getVersion ? maplibregl.getVersion() : maplibregl.version));
      countFrames();
    });
    map.on('dragstart', function () { if (follow) { follow = false; report('follow', false); } });
    map.on('rotate', function () { report('bearing', map.getBearing()); });
    if (position) setPosition(position.lat, position.lon, position.heading);
    moveCamera(false);
  }

  // ACCENT colours, 3D buildings and terrain on top of the loaded style.
  function styleExtras() {
    if (!map || google || !map.isStyleLoaded()) return;
    var c = config.accentColors;
    if (config.scheme === 'ACCENT') {
      map.getStyle().layers.forEach(function (layer) {
        var id = layer.id;
        var paint = null, color = null;
        if (layer.type === 'background') { paint = 'background-color'; color = c.background; }
        else if (layer.type === 'fill' && /water/.test(id)) { paint = 'fill-color'; color = c.water; }
        else if (layer.type === 'fill' && /building/.test(id)) { paint = 'fill-color'; color = c.building; }
        else if (layer.type === 'fill') { paint = 'fill-color'; color = c.land; }
        else if (layer.type === 'line' && /casing/.test(id)) { paint = 'line-color'; color = c.roadCasing; }
        else if (layer.type === 'line' && /motorway|trunk|primary/.test(id)) { paint = 'line-color'; color = c.roadMajor; }
        else if (layer.type === 'line' && /road|street|highway|secondary|tertiary|minor|service/.test(id)) { paint = 'line-color'; color = c.roadMinor; }
        else if (layer.type === 'line' && /water|river/.test(id)) { paint = 'line-color'; color = c.water; }
        else if (layer.type === 'symbol') { paint = 'text-color'; color = c.label; }
        if (paint) { try { map.setPaintProperty(id, paint, color); } catch (e) { /* layer without it */ } }
      });
    }
    var sources = map.getStyle().sources || {};
    if (config.buildings3d && sources.openmaptiles && !map.getLayer('femto-buildings')) {
      map.addLayer({
        id: 'femto-buildings', type: 'fill-extrusion', source: 'openmaptiles', 'source-layer': 'building', minzoom: 14,
        paint: {
          'fill-extrusion-color': config.scheme === 'ACCENT' ? c.building : (config.dark ? '#2a2d31' : '#d9d6cf'),
          'fill-extrusion-height': ['coalesce', ['get', 'render_height'], 6],
          'fill-extrusion-base': ['coalesce', ['get', 'render_min_height'], 0],
          'fill-extrusion-opacity': 0.8
        }
      });
    } else if (!config.buildings3d && map.getLayer('femto-buildings')) {
      map.removeLayer('femto-buildings');
    }
    if (config.terrain) {
      if (!map.getSource('femto-terrain')) map.addSource('femto-terrain', { type: 'raster-dem', url: bridge.terrainTileJsonUrl() });
      map.setTerrain({ source: 'femto-terrain', exaggeration: 1 });
    } else if (map.getTerrain && map.getTerrain()) {
      map.setTerrain(null);
    }
  }

  function bootGoogle() {
    google = true;
    window.gm_authFailure = function () { report('fatal', 'google: authentication failed'); };
    window.femtoGoogleReady = function () {
      try {
        var options = {
          center: position ? { lat: position.lat, lng: position.lon } : { lat: 0, lng: 0 },
          zoom: config.zoom,
          tilt: config.tiltDeg,
          disableDefaultUI: true,
          mapTypeId: config.googleMapsMapType.toLowerCase(),
          colorScheme: bridge.googleMapsColorScheme()
        };
        var mapId = bridge.googleMapsMapId();
        if (mapId) options.mapId = mapId;
        var rendering = bridge.googleMapsRendering();
        if (rendering !== 'AUTO') options.renderingType = rendering;
        map = new window.google.maps.Map(document.getElementById('map'), options);
      } catch (e) {
        report('fatal', 'google: ' + e.message);
        return;
      }
      if (config.googleMapsTraffic) new window.google.maps.TrafficLayer().setMap(map);
      window.google.maps.event.addListenerOnce(map, 'tilesloaded', function () {
        ready = true;
        report('ready', 'google ' + window.google.maps.version);
        countFrames();
      });
      map.addListener('dragstart', function () { if (follow) { follow = false; report('follow', false); } });
      map.addListener('heading_changed', function () { report('bearing', map.getHeading() || 0); });
      if (position) setPosition(position.lat, position.lon, position.heading);
    };
    var script = document.createElement('script');
    script.src = 'https://maps.googleapis.com/maps/api/js?key=' + encodeURIComponent(bridge.googleMapsApiKey()) +
      '&callback=femtoGoogleReady&loading=async';
    script.onerror = function () { report('fatal', 'google: script could not be loaded'); };
    document.head.appendChild(script);
  }

  // Reports the frames the page drew in each 5 s window (the diagnostics MAP section reads it).
  function countFrames() {
    var start = performance.now();
    function tick(now) {
      frames++;
      if (now - start >= 5000) {
        report('frames', Math.round(frames * 1000 / (now - start)) + ' fps');
        frames = 0;
        start = now;
      }
      requestAnimationFrame(tick);
    }
    requestAnimationFrame(tick);
  }

  window.femtoMap = { configure: configure, setPosition: setPosition, setFollow: setFollow };
})();
