// Configuration of tile-cache-server 1.0. Each top-level variable is a property; a relative
// cachePath is taken from the folder the server starts in.
var cachePath = "target/tile-cache";

// One entry per served path. The request path is lowercased before it is matched, so each path
// must be lowercase.
var handlers = {
  google: {
    path: "/google",
    service: "name.evnevan.tilecache.services.GoogleService",
    format: "png",
    provider: {
      id: "wms",
      conf: {
        serviceURL: "http://localhost:8081/wms",
        layers: "basemap",
        styles: "",
        sourceCRS: "EPSG:3857",
        targetCRS: "EPSG:3857",
        width: 256,
        height: 256,
        maxActiveConnections: 10
      }
    }
  },
  xyz: {
    path: "/xyz",
    service: "name.evnevan.tilecache.services.XYZService",
    format: "png",
    provider: {
      id: "wms",
      conf: {
        serviceURL: "http://localhost:8081/wms",
        layers: "basemap",
        styles: "",
        sourceCRS: "CRS:84",
        targetCRS: "EPSG:3857",
        width: 256,
        height: 256,
        maxActiveConnections: 10
      }
    }
  }
};
