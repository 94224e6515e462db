/*
 * Supplies media3 extractors through one shared instance. The no-argument createExtractors takes
 * its array from WavExtractor. The URI-and-headers overload and the two setters pass this factory
 * and their arguments to static helpers on TACr_2 and return whatever those helpers give back.
 */
package app.extractor;

import android.net.Uri;

import io.bidmachine.media3.extractor.Extractor;
import io.bidmachine.media3.extractor.ExtractorsFactory;
import io.bidmachine.media3.extractor.TACr_2;
import io.bidmachine.media3.extractor.text.SubtitleParser;
import io.bidmachine.media3.extractor.wav.WavExtractor;

import java.util.List;
import java.util.Map;

/**
 * Factory for {@link WavExtractor} instances.
 */
public final class WavExtractorsFactory implements ExtractorsFactory {

    /**
     * The only instance, because the constructor below is private; callers share it instead of
     * creating their own.
     */
    public static final WavExtractorsFactory INSTANCE = new WavExtractorsFactory();

    private WavExtractorsFactory() {}

    @Override
    public Extractor[] createExtractors() {
        return WavExtractor.WoJpj();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return TACr_2.WoJpj(this, uri, responseHeaders);
    }

    @Override
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory subtitleParserFactory) {
        return TACr_2.L(this, subtitleParserFactory);
    }

    @Override
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean textTrackTranscodingEnabled) {
        return TACr_2.WO(this, textTrackTranscodingEnabled);
    }
}
