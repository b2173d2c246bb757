/*
 * The server replacement's stored files (see FitnessServer): uploadUrl.jhtml takes a multipart upload (the file in
 * "anyfile", with userId and type), keeps it in Store.files under a new name and answers that name as "url"; when the
 * type names a profile field (photo, cover, or a certificate: legalpersoncert, businesslicense, qualificationpicture)
 * the user's row keeps the name under it. The stored files come back as bytes from preview/<name>,
 * download/<name> and picture/<W>_<H>/<name> (the last scaled to W x H when it is a picture).
 */
package com.selletra.jksx.server;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FileApi {

    private static final Pattern SIZE = Pattern.compile("picture/(\\d+)_(\\d+)/(.+)");

    static void register(FitnessServer server) {
        Store store = server.store;
        server.on("uploadUrl.jhtml", r -> {
            byte[] file = r.files.get("anyfile");
            if (file == null || file.length == 0) {
                return FitnessServer.fail("请选择文件");
            }
            String original = r.fileNames.get("anyfile");
            int dot = original == null ? -1 : original.lastIndexOf('.');
            String name = store.newId() + (dot < 0 ? "" : original.substring(dot).toLowerCase());
            store.files.put(name, file);
            Map<String, Object> user = store.find("users", "user_id", r.param("userId"));
            if (user != null && r.has("type")) {
                user.put(r.param("type"), name);
            }
            return FitnessServer.ok("url", name);
        });
        server.under("preview/", r -> store.files.get(r.path.substring("preview/".length())));
        server.under("download/", r -> store.files.get(r.path.substring("download/".length())));
        server.under("picture/", r -> {
            Matcher size = SIZE.matcher(r.path);
            return size.matches() ? scaled(store.files.get(size.group(3)), Integer.parseInt(size.group(1)),
                    Integer.parseInt(size.group(2))) : null;
        });
    }

    /** The picture scaled to width x height, as a PNG; a file that is no picture comes back as it is. */
    private static byte[] scaled(byte[] file, int width, int height) throws Exception {
        BufferedImage image;
        try {
            image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file));
        } catch (IOException e) {
            image = null;
        }
        if (image == null || width <= 0 || height <= 0) {
            return file;
        }
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }
}
