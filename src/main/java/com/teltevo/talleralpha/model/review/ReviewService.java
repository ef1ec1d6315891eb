package com.teltevo.talleralpha.model.review;

import com.teltevo.talleralpha.model.service.Service;

/**
 * A service as it stands on a review.
 */
public class ReviewService extends Service {
}
